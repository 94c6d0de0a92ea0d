/*
 * Gender values for ad targeting. AdUserData starts with UNKNOWN.
 */
package info.selnorex.tools.ads;

public enum Gender {
    UNKNOWN,
    MALE,
    FEMALE;
}
