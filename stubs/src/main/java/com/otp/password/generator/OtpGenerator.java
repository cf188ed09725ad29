/*
 * Stand-in for the OTP generator library (no registry serves it): time-based one-time passwords,
 * HMAC-SHA1 keyed by the secret's bytes, 30 s steps, 6 digits, computed by com.eatthepath:java-otp.
 */
package com.otp.password.generator;

import com.eatthepath.otp.TimeBasedOneTimePasswordGenerator;

import java.security.InvalidKeyException;
import java.time.Duration;
import java.time.Instant;

import javax.crypto.spec.SecretKeySpec;

public class OtpGenerator {

    private static final Duration STEP = Duration.ofSeconds(30);

    private final TimeBasedOneTimePasswordGenerator generator =
            new TimeBasedOneTimePasswordGenerator(STEP, 6, TimeBasedOneTimePasswordGenerator.TOTP_ALGORITHM_HMAC_SHA1);

    public String generatePassword(String secret) {
        try {
            return generator.generateOneTimePasswordString(
                    new SecretKeySpec(secret.getBytes(), generator.getAlgorithm()), Instant.now());
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Seconds left in the current step; the secret does not change the step boundaries.
     */
    public long getRemainingTime(String secret) {
        return STEP.getSeconds() - Instant.now().getEpochSecond() % STEP.getSeconds();
    }
}
