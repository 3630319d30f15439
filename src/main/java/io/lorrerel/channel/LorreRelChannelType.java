/*
 * Enumerates channel types: NONE, GUEST and several named sign-in services.
 */
package io.lorrerel.channel;

public  enum LorreRelChannelType {
    NONE,
    GOOGLE,
    GOOGLEPLAY,
    FACEBOOK,
    NAVER,
    TWITTER,
    LINE,
    GUEST,
};
