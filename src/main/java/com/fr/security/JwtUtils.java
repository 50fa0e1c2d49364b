package com.fr.security;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;

import java.security.SecureRandom;

/**
 * Signs and checks JSON web tokens with a key made when the server starts.
 */
public class JwtUtils {

    private static final Algorithm ALGORITHM;

    static {
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        ALGORITHM = Algorithm.HMAC256(key);
    }

    public static String createJWT(String subject) {
        return JWT.create().withSubject(subject).sign(ALGORITHM);
    }

    /**
     * @throws com.auth0.jwt.exceptions.JWTVerificationException for a token this server did not sign
     */
    public static DecodedJWT parseJWT(String token) {
        return JWT.require(ALGORITHM).build().verify(token);
    }
}
