/*
 * Round-trips each RerollCodec packet kind, with edge values and every Deny. It checks that decode
 * returns null for truncated, overlong, wrong-protocol and unknown-type bytes, and that a register
 * list is matched only on the exact channel name.
 */
package dev.dalmeto.villagerreroller.net;

import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class RerollCodecTest {
    @Test
    void helloRequestAndResultRoundTrip() {
        var hello = new RerollCodec.Hello(RerollCodec.COST_XP, 100_000, 36_000, true, 64_000);
        assertEquals(hello, RerollCodec.decode(RerollCodec.hello(hello)));
        // Integer.MAX_VALUE and -1 check that extreme field values survive.
        var request = new RerollCodec.Request(Integer.MAX_VALUE, -1);
        assertEquals(request, RerollCodec.decode(RerollCodec.request(request)));
        for (RerollCodec.Deny deny : RerollCodec.Deny.values()) {
            var result = new RerollCodec.Result(300, deny);
            assertEquals(result, RerollCodec.decode(RerollCodec.result(result)));
        }
    }

    @Test
    void truncatedPacketsAreRejected() {
        byte[] full = RerollCodec.hello(new RerollCodec.Hello(1, 500, 200, false, 8000));
        // Every shorter prefix of a valid hello, the empty one included, must decode to null.
        for (int length = 0; length < full.length; length++) {
            assertNull(RerollCodec.decode(Arrays.copyOf(full, length)), "length " + length);
        }
        // A request whose field bytes carry the high bit for five bytes in a row must be rejected.
        assertNull(RerollCodec.decode(new byte[]{RerollCodec.REQUEST, RerollCodec.PROTOCOL,
            (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, 0, 0}));
    }

    @Test
    void oversizedPacketIsRejected() {
        // A valid request padded to one byte over MAX_BYTES is rejected on size alone.
        byte[] padded = Arrays.copyOf(RerollCodec.request(new RerollCodec.Request(7, 1)), RerollCodec.MAX_BYTES + 1);
        assertNull(RerollCodec.decode(padded));
    }

    @Test
    void wrongProtocolOrTypeIsRejectedAndUnknownDenyIsBadPacket() {
        byte[] request = RerollCodec.request(new RerollCodec.Request(7, 1));
        // Byte 1 holds the protocol, and byte 0 the packet type, which 627 sets to an unknown 9.
        request[1] = (byte) (RerollCodec.PROTOCOL + 1);
        assertNull(RerollCodec.decode(request));
        assertNull(RerollCodec.decode(new byte[]{9, RerollCodec.PROTOCOL, 1, 1}));
        // An unknown deny code (99) still yields a Result, mapped to BAD_PACKET with its value of
        // 5 kept.
        assertEquals(new RerollCodec.Result(5, RerollCodec.Deny.BAD_PACKET),
            RerollCodec.decode(new byte[]{RerollCodec.RESULT, RerollCodec.PROTOCOL, 5, 99}));
    }

    @Test
    void registerListMustNameTheExactChannel() {
        assertTrue(RerollCodec.registerListsChannel("minecraft:brand\0villager_reroller:v1".getBytes(StandardCharsets.UTF_8)));
        // Neither v2 nor v1x is the exact channel, so the list doesn't count.
        assertFalse(RerollCodec.registerListsChannel("villager_reroller:v2\0villager_reroller:v1x".getBytes(StandardCharsets.UTF_8)));
    }
}
