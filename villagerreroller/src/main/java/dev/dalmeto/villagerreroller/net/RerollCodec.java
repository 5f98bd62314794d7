package dev.dalmeto.villagerreroller.net;

import java.nio.charset.StandardCharsets;

public final class RerollCodec {
    public static final int PROTOCOL = 1;
    public static final String NAMESPACE = "villager_reroller";
    public static final String PATH = "v1";
    public static final String CHANNEL = NAMESPACE + ":" + PATH;
    public static final int MAX_BYTES = 64;

    public static final int HELLO = 1;
    public static final int REQUEST = 2;
    public static final int RESULT = 3;

    public static final int COST_FREE = 0;
    public static final int COST_EMERALDS = 1;
    public static final int COST_XP = 2;

    public enum Deny {
        OK(0), DISABLED(1), BAD_PACKET(2), NOT_VILLAGER(3), NO_PROFESSION(4), LOCKED(5),
        TOO_FAR(6), PERMISSION(7), COOLDOWN(8), COST(9), NOT_TRADING(10);
        private final int code;
        Deny(int code) { this.code = code; }
        public int code() { return code; }
        public static Deny from(int value) {
            for (Deny d : values()) if (d.code == value) return d;
            return BAD_PACKET;
        }
    }

    public static int costKind(String s) {
        if (s == null) return COST_FREE;
        return switch (s.trim().toLowerCase()) {
            case "emeralds", "emerald" -> COST_EMERALDS;
            case "xp", "experience" -> COST_XP;
            default -> COST_FREE;
        };
    }

    public record Hello(int costKind, int costAmount, int cooldownTicks, boolean freshOnly, int maxDistanceMilli) {}
    public record Request(int entityId, int nonce) {}
    public record Result(int nonce, Deny deny) {}

    public static byte[] hello(Hello h) {
        Writer w = new Writer();
        w.u8(HELLO); w.u8(PROTOCOL);
        w.u8(h.costKind); w.varint(h.costAmount); w.varint(h.cooldownTicks);
        w.u8(h.freshOnly ? 1 : 0); w.varint(h.maxDistanceMilli);
        return w.bytes();
    }

    public static byte[] request(Request r) {
        Writer w = new Writer();
        w.u8(REQUEST); w.u8(PROTOCOL); w.varint(r.entityId); w.varint(r.nonce);
        return w.bytes();
    }

    public static byte[] result(Result r) {
        Writer w = new Writer();
        w.u8(RESULT); w.u8(PROTOCOL); w.varint(r.nonce); w.u8(r.deny.code);
        return w.bytes();
    }

    public static Object decode(byte[] data) {
        if (data == null || data.length < 2 || data.length > MAX_BYTES) return null;
        Reader r = new Reader(data);
        int type = r.u8();
        if (r.u8() != PROTOCOL || r.overflow) return null;
        try {
            return switch (type) {
                case HELLO -> new Hello(r.u8(), r.varint(), r.varint(), r.u8() != 0, r.varint());
                case REQUEST -> new Request(r.varint(), r.varint());
                case RESULT -> new Result(r.varint(), Deny.from(r.u8()));
                default -> null;
            };
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    public static boolean registerListsChannel(byte[] payload) {
        if (payload == null || payload.length == 0) return false;
        String body = new String(payload, StandardCharsets.UTF_8);
        for (String channel : body.split("\u0000")) {
            if (CHANNEL.equals(channel)) return true;
        }
        return false;
    }

    public static byte[] registerPayload() {
        return CHANNEL.getBytes(StandardCharsets.UTF_8);
    }

    private RerollCodec() {}

    private static final class Writer {
        private final byte[] buf = new byte[MAX_BYTES];
        private int at;
        void u8(int value) {
            if (at >= buf.length) throw new IllegalArgumentException("payload too large");
            buf[at++] = (byte) value;
        }
        void varint(int value) {
            int v = value;
            do {
                int b = v & 0x7f;
                v >>>= 7;
                if (v != 0) b |= 0x80;
                u8(b);
            } while (v != 0);
        }
        byte[] bytes() {
            byte[] out = new byte[at];
            System.arraycopy(buf, 0, out, 0, at);
            return out;
        }
    }

    private static final class Reader {
        private final byte[] data;
        private int at;
        private boolean overflow;
        Reader(byte[] data) { this.data = data; }
        int u8() {
            if (at >= data.length) {
                overflow = true;
                throw new IllegalArgumentException("truncated");
            }
            return data[at++] & 0xff;
        }
        int varint() {
            int out = 0;
            int shift = 0;
            for (int i = 0; i < 5; i++) {
                int b = u8();
                out |= (b & 0x7f) << shift;
                if ((b & 0x80) == 0) return out;
                shift += 7;
            }
            overflow = true;
            throw new IllegalArgumentException("varint");
        }
    }
}
