/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.torbevo.monster;

public final class Manifest {
    public static final class permission {
        public static final String monster = "getui.permission.GetuiService.com.ayo.monster";
    }
}
