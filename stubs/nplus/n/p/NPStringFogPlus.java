// Stand-in for the outside string-hiding library: decode(byte[]) hands back the bytes as UTF-8
// text, with no key and no decoding. Every hidden string of the app is an empty array, so each
// one is the empty text.
package nplus.n.p;

import java.nio.charset.StandardCharsets;

public final class NPStringFogPlus {
    private NPStringFogPlus() {
    }

    public static String decode(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
