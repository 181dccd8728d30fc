// Stand-in for the molang library's runtime: only that one can be made and passed around.
package com.bedrockk.molang.runtime

class MoLangRuntime
