// Stand-in for Mojang authlib: not the real library.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
