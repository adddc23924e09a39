// Stand-in for Facebook's Profile: id and names of the signed-in Facebook user.
package com.facebook;

public final class Profile {

    /**
     * Kept only in memory, whereas the SDK also stores the current profile across restarts.
     */
    private static Profile currentProfile;

    private final String id;
    private final String firstName;
    private final String lastName;

    public Profile(String id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
