// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.entity;

public class ExperienceOrb extends Entity {
    private int experience;

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }
}
