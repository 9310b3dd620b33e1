package com.crm.rely.backend.util;

public class BCrypt {
    /**
     * bcrypt check with Spring Security's implementation, which reads only the $2a$ prefix; $2b$
     * and $2y$ hash the same way for these passwords, so they are checked as $2a$.
     */
    public static boolean checkpw(String plaintext, String hashed) {
        String hash = hashed.matches("\\$2[by]\\$.*") ? "$2a" + hashed.substring(3) : hashed;
        return org.springframework.security.crypto.bcrypt.BCrypt.checkpw(plaintext, hash);
    }
}
