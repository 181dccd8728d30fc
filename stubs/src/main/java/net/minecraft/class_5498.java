// Stand-in for the game's camera perspective enum (intermediary class_5498): only what this mod calls.
package net.minecraft;

public enum class_5498 {
    standinFirstPerson(true),
    standinThirdPersonBack(false),
    standinThirdPersonFront(false);

    private final boolean firstPerson;

    class_5498(boolean firstPerson) {
        this.firstPerson = firstPerson;
    }

    public boolean method_31034() {
        return firstPerson;
    }
}
