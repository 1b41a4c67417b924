/*
 * Builds a tiny MP4 in memory and writes it to args[0]: Bits writes each parameter set and slice
 * as an RBSP, nal adds the header byte and emulation prevention, main stores the slices
 * length-prefixed, and box, fullBox and cat nest everything into ftyp, moov and mdat. moov is
 * built twice because its chunk offset depends on its own length.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Writes the backend stand-in's one media file, stubs/standin/episode.mp4: a plain MP4 (moov
 * before mdat) with one H.264 baseline track of five 16x16 frames, 200 ms each. Every frame is an
 * IDR picture of a single I_PCM macroblock (its samples stored as they are), so the stream needs no
 * encoder and any H.264 decoder reads it.
 * Run as: java build/EpisodeMedia.java stubs/standin/episode.mp4   (single-file source program)
 */
public class EpisodeMedia {

    static final int FRAMES = 5;
    /**
     * TIMESCALE counts units per second, so 200 units make each frame 200 ms and the movie 1000
     * units long.
     */
    static final int TIMESCALE = 1000;
    static final int FRAME_DURATION = 200;
    static final int SIZE = 16;

    public static void main(String[] args) throws IOException {
        byte[] sps = nal(0x67, sequenceParameterSet());
        byte[] pps = nal(0x68, pictureParameterSet());
        ByteArrayOutputStream samples = new ByteArrayOutputStream();
        int[] sizes = new int[FRAMES];
        for (int i = 0; i < FRAMES; i++) {
            byte[] slice = nal(0x65, idrSlice(i));
            // Each sample is a 4-byte length followed by the slice, matching the 4-byte lengths
            // that avcC declares.
            sizes[i] = 4 + slice.length;
            samples.write(int32(slice.length));
            samples.write(slice);
        }
        byte[] ftyp = box("ftyp", cat(ascii("isom"), int32(512), ascii("isom"), ascii("iso2"), ascii("avc1"), ascii("mp41")));
        byte[] moov = moov(sps, pps, sizes, 0);
        // ftyp is 32 bytes and mdat's header is 8, so samples start after ftyp, moov and those 8
        // bytes; the rebuild keeps moov's length because stco's offset is always four bytes.
        int mdatStart = ftyp.length + moov.length + 8;
        moov = moov(sps, pps, sizes, mdatStart);
        Files.write(Paths.get(args[0]), cat(ftyp, moov, box("mdat", samples.toByteArray())));
    }

    /** Baseline profile, level 1.0, one 16x16 macroblock, picture order by decoding order. */
    static byte[] sequenceParameterSet() {
        Bits bits = new Bits();
        bits.u(8, 66).u(8, 0xC0).u(8, 10);
        // SPS id 0, a 4-bit frame_num, pic_order_cnt_type 2 (no order fields in slices), one
        // reference frame, no gaps, width and height in macroblocks minus one (0 each),
        // frame_mbs_only and direct_8x8_inference set, then no cropping and no VUI.
        bits.ue(0).ue(0).ue(2).ue(1).u(1, 0).ue(SIZE / 16 - 1).ue(SIZE / 16 - 1).u(1, 1).u(1, 1).u(1, 0).u(1, 0);
        return bits.trailing();
    }

    static byte[] pictureParameterSet() {
        Bits bits = new Bits();
        // deblocking_filter_control_present is the only flag set; it makes each slice header carry
        // disable_deblocking_filter_idc.
        bits.ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0).se(0).se(0).se(0).u(1, 1).u(1, 0).u(1, 0);
        return bits.trailing();
    }

    /** One I slice holding the picture's one macroblock as I_PCM, a shade that changes per frame. */
    static byte[] idrSlice(int frame) {
        Bits bits = new Bits();
        // Slice type 7 (I), frame_num 0, idr_pic_id alternating 0 and 1 so consecutive IDR
        // pictures differ, QP delta 0, and deblocking disabled (idc 1).
        bits.ue(0).ue(7).ue(0).u(4, 0).ue(frame % 2).u(1, 0).u(1, 0).se(0).ue(1);
        // mb_type 25 is I_PCM, whose samples must start byte-aligned.
        bits.ue(25).align();
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                // Luma gradient: frame 0 spans 40 to 85 and frame 4 spans 180 to 225, so every
                // value fits in a byte.
                bits.u(8, 40 + frame * 35 + x * 2 + y);
            }
        }
        for (int i = 0; i < 128; i++) {
            // 64 Cb bytes then 64 Cr bytes (8x8 each for 4:2:0), moving in opposite directions
            // from frame to frame.
            bits.u(8, i < 64 ? 90 + frame * 10 : 160 - frame * 10);
        }
        return bits.trailing();
    }

    static byte[] moov(byte[] sps, byte[] pps, int[] sizes, int mdatStart) {
        int duration = FRAMES * FRAME_DURATION;
        byte[] matrix = cat(int32(0x10000), int32(0), int32(0), int32(0), int32(0x10000), int32(0), int32(0), int32(0), int32(0x40000000));
        // The final 2 is the next free track id, one past this track.
        byte[] mvhd = fullBox("mvhd", 0, cat(int32(0), int32(0), int32(TIMESCALE), int32(duration), int32(0x10000), int16(0x100),
                new byte[10], matrix, new byte[24], int32(2)));
        // Flags 3 enable the track and place it in the movie; width and height are 16.16 fixed
        // point.
        byte[] tkhd = fullBox("tkhd", 3, cat(int32(0), int32(0), int32(1), int32(0), int32(duration), new byte[8], int16(0), int16(0),
                int16(0), int16(0), matrix, int32(SIZE << 16), int32(SIZE << 16)));
        byte[] mdhd = fullBox("mdhd", 0, cat(int32(0), int32(0), int32(TIMESCALE), int32(duration), int16(0x55C4), int16(0)));
        byte[] hdlr = fullBox("hdlr", 0, cat(int32(0), ascii("vide"), new byte[12], ascii("VideoHandler\0")));
        byte[] vmhd = fullBox("vmhd", 1, new byte[8]);
        byte[] dinf = box("dinf", fullBox("dref", 0, cat(int32(1), fullBox("url ", 1, new byte[0]))));
        // sps[1..3] are profile, compatibility and level, read after the NAL header byte; 0xFF
        // declares 4-byte lengths and 0xE1 one SPS.
        byte[] avcC = box("avcC", cat(new byte[]{1, sps[1], sps[2], sps[3], (byte) 0xFF, (byte) 0xE1}, int16(sps.length), sps,
                new byte[]{1}, int16(pps.length), pps));
        byte[] avc1 = box("avc1", cat(new byte[6], int16(1), new byte[16], int16(SIZE), int16(SIZE), int32(0x480000), int32(0x480000),
                int32(0), int16(1), new byte[32], int16(0x18), int16(0xFFFF), avcC));
        byte[] stsd = fullBox("stsd", 0, cat(int32(1), avc1));
        byte[] stts = fullBox("stts", 0, cat(int32(1), int32(FRAMES), int32(FRAME_DURATION)));
        // One chunk holds all five samples, so stco needs only one offset.
        byte[] stsc = fullBox("stsc", 0, cat(int32(1), int32(1), int32(FRAMES), int32(1)));
        ByteArrayOutputStream sampleSizes = new ByteArrayOutputStream();
        for (int size : sizes) {
            sampleSizes.writeBytes(int32(size));
        }
        // A sample size of 0 means the per-sample list follows.
        byte[] stsz = fullBox("stsz", 0, cat(int32(0), int32(FRAMES), sampleSizes.toByteArray()));
        byte[] stco = fullBox("stco", 0, cat(int32(1), int32(mdatStart)));
        byte[] stbl = box("stbl", cat(stsd, stts, stsc, stsz, stco));
        byte[] mdia = box("mdia", cat(mdhd, hdlr, box("minf", cat(vmhd, dinf, stbl))));
        return box("moov", cat(mvhd, box("trak", cat(tkhd, mdia))));
    }

    /** A NAL unit: its header byte and the payload with emulation prevention bytes put in. */
    static byte[] nal(int header, byte[] rbsp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header);
        int zeros = 0;
        for (byte b : rbsp) {
            // After two zero bytes, a byte of 0 to 3 gets 0x03 put before it, so 00 00 01 becomes
            // 00 00 03 01.
            if (zeros >= 2 && (b & 0xFF) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    static byte[] box(String type, byte[] body) {
        // The size includes the 8-byte header.
        return cat(int32(8 + body.length), ascii(type), body);
    }

    static byte[] fullBox(String type, int flags, byte[] body) {
        return box(type, cat(int32(flags), body));
    }

    static byte[] int32(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    static byte[] int16(int value) {
        return new byte[]{(byte) (value >>> 8), (byte) value};
    }

    static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    /** An RBSP written bit by bit: fixed-width fields and Exp-Golomb codes. */
    static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        Bits u(int width, int value) {
            for (int i = width - 1; i >= 0; i--) {
                // Bits go in most significant first; each full byte is flushed.
                current = (current << 1) | ((value >>> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            int code = value + 1;
            int width = 32 - Integer.numberOfLeadingZeros(code);
            // Exp-Golomb: ue(2) takes code 3 = 11 and writes 011; ue(0) writes 1.
            return u(width - 1, 0).u(width, code);
        }

        Bits se(int value) {
            // v > 0 maps to 2v-1 and v <= 0 to -2v, so 1, -1 and 2 become 1, 2 and 3.
            return ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        Bits align() {
            while (count != 0) {
                u(1, 0);
            }
            return this;
        }

        /** The stop bit and the zero bits to the byte's end. */
        byte[] trailing() {
            // The stop bit keeps the last byte nonzero, so nal never escapes trailing zeros.
            u(1, 1).align();
            return out.toByteArray();
        }
    }
}
