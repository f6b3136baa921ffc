/*
 * STAND-IN FOR AN IOM (I/O MODULE). This is not the device's firmware: it is a small UDP server
 * on a loopback address that answers the commands the program sends, so the program can run and
 * be tested on machines that have no IOM. It keeps the state that the program writes (name,
 * passwords, lock, parameter blocks, channel values, control and register words, SETCOMM block,
 * flash) and gives it back; it holds no layer logic beyond that.
 *
 * Run: java stubs/com/branorio/stubs/IomStandIn.java [--bind 127.0.0.1] [--port 6334]
 *      [--model 2008] [--serial 4321] [--name IOM_StandIn] [--layers 201,403,501,553]
 *      [--password powerdna] [--locked]
 * A --layers entry is a hex layer id; "602-804" adds an option, "403:201" reports id 403 with the
 * capabilities of a 201 (a defective slot).
 */
package com.branorio.stubs;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

public class IomStandIn implements Runnable, AutoCloseable {
    private static final int PROLOG = 0xBABAFACA;
    private static final int ERR_MOREDATA = 0x90030000;
    private static final int ERR_ACCESS = 0x90070000;
    private static final int CAPS_CHUNK = 256;

    private final DatagramSocket mSocket;
    private final int mModel;
    private final int mSerial;
    private final int[] mLayerIds;
    private final int[] mLayerModels;
    private final String[] mLayerCaps;
    private final String mIomCaps;
    private final String mPassword;
    private final Thread mThread;

    private String mName;
    private boolean mLocked;
    private byte[] mComm;
    private final Map<String, byte[]> mParams = new HashMap<>();
    private final Map<Integer, Integer> mChannels = new HashMap<>();
    private final Map<String, Integer> mWords = new HashMap<>();
    private final Map<String, Integer> mCapsOffsets = new HashMap<>();
    private CRC32 mFlashCrc = new CRC32();

    /**
     * Binds the address and port (0 picks a free port) and starts answering requests.
     * @param layers the --layers entries, in slot order
     */
    public IomStandIn(InetAddress bind, int port, int model, int serial, String name, String[] layers,
                      String password, boolean locked) throws SocketException {
        if (!bind.isLoopbackAddress())
            throw new IllegalArgumentException("The stand-in binds loopback addresses only");
        mSocket = new DatagramSocket(new InetSocketAddress(bind, port));
        mModel = model;
        mSerial = serial;
        mName = name;
        mPassword = password;
        mLocked = locked;
        mLayerIds = new int[layers.length];
        mLayerModels = new int[layers.length];
        mLayerCaps = new String[layers.length];
        for (int slot = 0; slot < layers.length; slot++) {
            String[] idAndCaps = layers[slot].split(":");
            String[] modelAndOption = idAndCaps[idAndCaps.length - 1].split("-");
            mLayerIds[slot] = Integer.parseInt(idAndCaps[0].split("-")[0], 16);
            mLayerModels[slot] = Integer.parseInt(modelAndOption[0], 16);
            mLayerCaps[slot] = layerCaps(slot, mLayerModels[slot],
                    modelAndOption.length > 1 ? modelAndOption[1] : defaultOption(mLayerModels[slot]));
        }
        mIomCaps = "DevName=IOM-" + Integer.toHexString(model) + "\nFwRev=40800\nFwBuild=09\nFWCT=1.2.0.0\n"
                + "LogicRev=02.10.C4\nMAC=00:0C:94:00:10:E1\nBaseAddr=0xA0000000\nUBoot=1.3.4\nSdType=none\n"
                + "Serial=" + serial + "\n";
        ByteBuffer comm = ByteBuffer.allocate(29);
        comm.put((byte) 1).put(new byte[] {0, 0x0C, (byte) 0x94, 0, 0x10, (byte) 0xE1}).put(bind.getAddress());
        comm.putInt(0x7F000001).putInt(0xFF000000).putInt(0).putInt(57600).putShort((short) mSocket.getLocalPort());
        mComm = comm.array();
        mThread = new Thread(this, "IOM stand-in");
        mThread.setDaemon(true);
        mThread.start();
    }

    /** The capabilities text of a layer: the keys the program's layer classes read. */
    private static String layerCaps(int slot, int model, String option) {
        String prefix = model == 0x503 ? "CAN" : model == 0x604 ? "QUAD" : model == 0x608 ? "VR" : model == 0x650 ? "IRIG"
                : new String[] {"XX", "XX", "AI", "AO", "DIO", "SL", "CT", "XX", "XX", "PC"}[(model >> 8) & 0xF];
        int channels = layerChannels(model);
        StringBuilder caps = new StringBuilder();
        caps.append("DevName=").append(prefix).append('-').append(Integer.toHexString(model)).append('\n');
        caps.append("Option=").append(option).append("\nSerial=").append(20000 + slot);
        caps.append("\nBaseAddr=0xA00").append(Integer.toHexString(slot)).append("0000\nIrq=").append(slot + 1);
        caps.append("\nCalDate=01-15-2024\nMfgDate=01-02-2024\nLogicRev=02.10.C4\nNumberSS=2\n");
        for (int ss = 0; ss < 2; ss++) {
            caps.append("SS").append(ss).append(".Res=").append(model == 0x403 ? 8 : model == 0x462 ? 12 : (model == 0x432 || model == 0x433) ? 32 : model >= 0x400 && model < 0x500 ? 24 : 16);
            caps.append("\nSS").append(ss).append(".Coding=2\nSS").append(ss).append(".Chnls=").append(channels);
            caps.append("\nSS").append(ss).append(".NameLen=16\nSS").append(ss).append(".Ranges=2\n");
            caps.append("SS").append(ss).append(".R0.min=-10\nSS").append(ss).append(".R0.max=10\nSS").append(ss).append(".R0.units=V\n");
            caps.append("SS").append(ss).append(".R1.min=-1\nSS").append(ss).append(".R1.max=1\nSS").append(ss).append(".R1.units=V\n");
        }
        return caps.toString();
    }

    /** Options that the layer classes of each model accept. */
    private static String defaultOption(int model) {
        return model == 0x201 ? "100" : model == 0x228 ? "300" : (model == 0x316 || model == 0x318) ? "1" : "0";
    }

    /** Channel counts that the layer classes of each model accept. */
    private static int layerChannels(int model) {
        switch (model) {
            case 0x201: case 0x202: case 0x204: case 0x207: return 24;
            case 0x205: case 0x211: case 0x224: return 4;
            case 0x256: case 0x448: case 0x449: return 2;
            case 0x222: return 12;
            case 0x225: return 25;
            case 0x403: return 6;
            case 0x316: case 0x318: return 8;
            default: return 8;
        }
    }

    public int getPort() {
        return mSocket.getLocalPort();
    }

    @Override
    public void close() {
        mSocket.close();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[2048];
        while (!mSocket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                mSocket.receive(request);
                ByteBuffer in = ByteBuffer.wrap(request.getData(), 0, request.getLength());
                if (request.getLength() < 16 || in.getInt() != PROLOG)
                    continue;
                short timeStamp = in.getShort();
                short counter = in.getShort();
                int code = in.getInt() & 0xFFFF;
                int requestId = in.getInt();
                byte[] data = Arrays.copyOfRange(request.getData(), 16, request.getLength());
                Reply reply = answer(code, data, request.getSocketAddress().toString());
                if (reply == null)
                    continue;
                ByteBuffer out = ByteBuffer.allocate(16 + reply.data.length);
                out.putInt(PROLOG).putShort(timeStamp).putShort(counter).putInt(reply.error | code | 0x1000)
                        .putInt(requestId).put(reply.data);
                mSocket.send(new DatagramPacket(out.array(), out.position(), request.getSocketAddress()));
            } catch (Exception e) {
                if (!mSocket.isClosed())
                    System.err.println("IOM stand-in: " + e);
            }
        }
    }

    private static final class Reply {
        final int error;
        final byte[] data;

        Reply(int error, byte[] data) {
            this.error = error;
            this.data = data;
        }
    }

    private static Reply ok(byte[] data) {
        return new Reply(0, data);
    }

    private static byte[] ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4);
        for (int value : values)
            buffer.putInt(value);
        return buffer.array();
    }

    private static String text(byte[] data, int offset) {
        int end = offset;
        while (end < data.length && data[end] != 0)
            end++;
        return new String(data, offset, end - offset, StandardCharsets.US_ASCII);
    }

    private synchronized Reply answer(int code, byte[] data, String client) {
        ByteBuffer in = ByteBuffer.wrap(data);
        switch (code) {
            case 0x0104: { // ECHO
                ByteBuffer out = ByteBuffer.allocate(20 + 2 * 16 + 2);
                out.putInt(mModel).put(mSocket.getLocalAddress().getAddress()).putInt(mSerial);
                out.putInt(0x01152024).putInt(0x01022024);
                for (int id : mLayerIds)
                    out.putShort((short) id);
                return ok(out.array());
            }
            case 0x0128: // RDSTS: mode 2 (configuration), then status words
                return ok((data.length > 0 && (data[0] & 0x7F) == 126) ? new byte[128] : ints(2, 0, 0, 0));
            case 0x0190: // GETCAPS
                return caps(in.getInt(), client);
            case 0x016C: // RDNAME
                return ok((mName + "\0").getBytes(StandardCharsets.US_ASCII));
            case 0x0168: // SETNAME
                mName = text(data, 0);
                return ok(ints(0));
            case 0x0184: { // SETPASS: logging in with a wrong password is refused, an empty one logs out
                String password = text(data, 4);
                return (password.isEmpty() || password.equals(mPassword)) ? ok(ints(0)) : new Reply(ERR_ACCESS, ints(0));
            }
            case 0x01C0: { // SETLOCK: 0 lock, 1 unlock, 2 check
                int command = data[0];
                if (command == 2)
                    return ok(mLocked ? ints(mSerial) : ints(0));
                if ((command == 0 || command == 1) && !text(data, 1).equals(mPassword))
                    return new Reply(ERR_ACCESS, ints(0));
                if (command == 0 || command == 1)
                    mLocked = (command == 0);
                return ok(ints(0));
            }
            case 0x0170: { // SETPRM: [device][subsystem][mode][block]; mode bit 0x80 commits
                int mode = data[2] & 0xFF;
                if ((mode & 0x80) == 0)
                    mParams.put((data[0] & 0xFF) + "/" + (data[1] & 0xFF) + "/" + (mode & 0x3F), Arrays.copyOfRange(data, 3, data.length));
                return ok(ints(0));
            }
            case 0x0171: { // GETPRM: [4 + n][block], zeros when nothing was stored, sized as the layer expects
                int size = blockSize(data[0] & 0xFF, data[1] & 0xFF, data[2] & 0x3F);
                byte[] block = mParams.getOrDefault((data[0] & 0xFF) + "/" + (data[1] & 0xFF) + "/" + (data[2] & 0x3F), new byte[400]);
                block = Arrays.copyOf(block, size < 0 ? block.length : size);
                return ok(ByteBuffer.allocate(4 + block.length).putInt(4 + block.length).put(block).array());
            }
            case 0x012C: { // WRCHNL: [device|last][subsystem][channel][value], values keyed by device and channel
                int width = chnlWidth(data);
                for (int pos = 0; pos + 3 + width <= data.length; pos += 3 + width) {
                    ByteBuffer value = ByteBuffer.wrap(data, pos + 3, width);
                    int v = width == 4 ? value.getInt() : width == 2 ? value.getShort() & 0xFFFF : value.get() & 0xFF;
                    mChannels.put(((data[pos] & 0x7F) << 8) | (data[pos + 2] & 0xFF), v);
                }
                return ok(ints(0));
            }
            case 0x0130: { // RDCHNL: [device|last][subsystem][channel], a 4-byte value each (2 bytes for the 405's 12 bits)
                ByteBuffer out = ByteBuffer.allocate(Math.max(4, data.length / 3 * 4));
                for (int pos = 0; pos + 3 <= data.length; pos += 3) {
                    int value = mChannels.getOrDefault(((data[pos] & 0x7F) << 8) | (data[pos + 2] & 0xFF), 0);
                    if (modelOf(data[pos] & 0x7F) == 0x405)
                        out.putShort((short) value);
                    else
                        out.putInt(value);
                }
                return ok(out.array());
            }
            case 0x0164: // SETCOMM: action 1 reads the block back, 2 stores it
                if (data.length >= 29 && data[0] == 2)
                    mComm = data.clone();
                return ok(mComm);
            case 0x015C: { // WRFLASH: [length][chunk]; answers the chunk's CRC32, an empty chunk restarts the image
                byte[] chunk = Arrays.copyOfRange(data, 2, data.length);
                if (chunk.length == 0)
                    mFlashCrc = new CRC32();
                mFlashCrc.update(chunk);
                CRC32 crc = new CRC32();
                crc.update(chunk);
                return ok(ints((int) crc.getValue()));
            }
            case 0x0160: // UPDFLASH: the CRC32 of the image written since the last empty chunk
                return ok(ints((int) mFlashCrc.getValue()));
            case 0x0154: { // RDFIFO: [count][remaining][data of the asked size, all bytes 0x40]
                int size = in.getShort(2) & 0xFFFF;
                byte[] samples = new byte[size];
                Arrays.fill(samples, (byte) 0x40);
                return ok(ByteBuffer.allocate(4 + size).putShort((short) size).putShort((short) 0).put(samples).array());
            }
            case 0x0134: { // SETCLK: [device][subsystem][settings][rate] each; answers the rates
                ByteBuffer out = ByteBuffer.allocate(Math.max(4, data.length / 7 * 4));
                for (int pos = 0; pos + 7 <= data.length; pos += 7)
                    out.putFloat(in.getFloat(pos + 3));
                return ok(out.array());
            }
            case 0x0198: case 0x019A: // IOCTL, IOCTLD: the 6-byte header back, with the data the layer expects
                return ok(Arrays.copyOf(ioctl(data), 6 + ioctlSize(data)));
            default: // RDVAL, INITIOM, SETCFG, SAVEPRM, RST, SETCAL and the rest: success
                return ok(new byte[Math.min(1024, Math.max(64, data.length * 4))]);
        }
    }

    private int modelOf(int device) {
        return device < mLayerModels.length ? mLayerModels[device] : 0;
    }

    /** The size of a parameter block that the layer's code checks, or -1 for any. */
    private int blockSize(int device, int subsystem, int block) {
        int model = modelOf(device);
        if (model == 0x222 && block == 2)
            return 72;
        if ((model == 0x316 || model == 0x318) && subsystem == 1)
            return block == 1 ? 292 : block == 8 ? 36 : block == 4 ? 276 : -1;
        if (model == 0x449 && block == 1)
            return 0x128;
        return -1;
    }

    /** The IOCTL reply's header and data as far as the stand-in fills it: a read of the last write for 0x1300. */
    private byte[] ioctl(byte[] data) {
        ByteBuffer in = ByteBuffer.wrap(data);
        if (data.length >= 6 && in.getInt(2) == 0x1300)
            return ByteBuffer.allocate(14).put(data, 0, 6).putInt(1).putInt(mChannels.getOrDefault((data[0] & 0x7F) << 8, 0)).array();
        int model = modelOf(data[0] & 0xFF);
        int command = in.getInt(2);
        String device = (data[0] & 0xFF) + "/";
        if ((model == 0x208 || model == 0x651) && command == 2 && data.length >= 14) // control or register word: [index][value]
            mWords.put(device + in.getInt(6), in.getInt(10));
        if (model == 0x651 && command == 3 && data.length >= 10) // register read: [register], its word first
            return ByteBuffer.allocate(10).put(data, 0, 6).putInt(mWords.getOrDefault(device + in.getInt(6), 0)).array();
        if (model == 0x208 && command == 1) {
            // channels 16 and 17 measure the excitation set in control words 2 and 3 (16 bits over 0..10 V),
            // answered in 16-bit two's complement over ±10 V
            ByteBuffer out = ByteBuffer.allocate(6 + (data.length - 6) / 2).put(data, 0, 6);
            for (int entry = 0; 10 + entry * 4 <= data.length; entry++) {
                int channel = in.getInt(6 + entry * 4) & 0xFF;
                if (channel == 16 || channel == 17) {
                    double volts = mWords.getOrDefault(device + (channel - 14), 0) / 65535.0 * 10;
                    out.putShort(6 + entry * 2, (short) (Math.round((volts + 10) / 20 * 65535) ^ 0x8000));
                }
            }
            return out.array();
        }
        if ((model == 0x316 || model == 0x318) && data[1] == 1 && command == 1) {
            // immediate outputs: [channel << 16 | code] each, kept in the operating-values block (GETPRM 68) from byte 80
            ByteBuffer block = ByteBuffer.wrap(mParams.computeIfAbsent(device + "1/4", key -> new byte[276]));
            for (int pos = 6; pos + 4 <= data.length; pos += 4) {
                int channel = (in.getInt(pos) >> 16) & 0x7FFF;
                if (channel < 16)
                    block.putShort(80 + 2 * channel, (short) in.getInt(pos));
            }
        }
        if (model == 0x449 && command == 6 && data.length >= 8) {
            // immediate levels: [count] then [channel|gain][high][low] shorts, kept as command 3 answers them:
            // 48 gains, then 48 low and 48 high levels
            ByteBuffer levels = ByteBuffer.wrap(mParams.computeIfAbsent(device + "levels", key -> new byte[244]));
            for (int line = 0, pos = 8; line < in.getShort(6) && pos + 6 <= data.length; line++, pos += 6) {
                int channel = (in.getShort(pos) & 0xFF) - 64;
                if (channel >= 0 && channel < 48)
                    levels.put(channel, (byte) ((in.getShort(pos) >> 8) & 0x0F)).putShort(48 + 2 * channel, in.getShort(pos + 4))
                            .putShort(144 + 2 * channel, in.getShort(pos + 2));
            }
        }
        if (model == 0x449 && command == 3)
            return ByteBuffer.allocate(6 + 244).put(data, 0, 6).put(mParams.getOrDefault(device + "levels", new byte[244])).array();
        if (model == 0x462 && command == 3) // all inputs: the relay word written last at offset 4
            return ByteBuffer.allocate(10 + 4).put(data, 0, 6).putInt(10, mChannels.getOrDefault((data[0] & 0x7F) << 8, 0)).array();
        if ((model == 0x316 || model == 0x318) && command == 14 && data.length >= 10) {
            // channel configurations: 1 stores the 68-byte record of the masked channel, 3 reads all 8; one never
            // written is the program's demo record: DAC A enabled, breakers disabled
            if (in.getInt(6) == 1 && data.length >= 18 + 68)
                mParams.put((data[0] & 0xFF) + "/ioctl14/" + Integer.numberOfTrailingZeros(in.getInt(10)), Arrays.copyOfRange(data, 18, 18 + 68));
            if (in.getInt(6) == 3) {
                ByteBuffer out = ByteBuffer.allocate(6 + 8 * 68).put(data, 0, 6);
                for (int ch = 0; ch < 8; ch++)
                    out.put(mParams.getOrDefault((data[0] & 0xFF) + "/ioctl14/" + ch, ints(0x0F, 1, 0x0F0000, 0x0F0001,
                            0x0F0002, 0x0F0003, 0x0F0004, 0, 1, 1, 1, 0xFFFE, 0xFFFE, 0xFFFE, 0xFF00, 0, 0x3F000000)));
                return out.array();
            }
        }
        if (model == 0x650 && command == 4 && data.length >= 10) {
            // timekeeper: 5 sets the 36-byte time that follows, 2 reads it back after a 12-byte header
            if (in.getInt(6) == 5 && data.length >= 14 + 36)
                mParams.put((data[0] & 0xFF) + "/time", Arrays.copyOfRange(data, 14, 14 + 36));
            if (in.getInt(6) == 2)
                return ByteBuffer.allocate(6 + 12 + 36).put(data, 0, 6).position(18)
                        .put(mParams.getOrDefault((data[0] & 0xFF) + "/time", new byte[36])).array();
        }
        if (model == 0x664 && command == 13 && data.length == 6 + 16) {
            // bus statistics, full layout: a 12-byte header, then 62 words a bus, each bus's first the request's marker
            ByteBuffer out = ByteBuffer.allocate(6 + 12 + 2 * 62 * 4).put(data, 0, 6);
            for (int bus = 0; bus < 2; bus++)
                out.putInt(18 + bus * 62 * 4, in.getInt(18));
            return out.array();
        }
        if (model == 0x664 && command == 13 && data.length == 6 + 12) // device info: status, preamble, versions, firmware words, date
            return ByteBuffer.allocate(6 + 40).put(data, 0, 6).putInt(1).putShort((short) 0x57a7).put((byte) 1).put((byte) 1)
                    .putInt(0x01020304).putInt(0x01000000).put("Jan 02 2024 12:00:00".getBytes(StandardCharsets.US_ASCII)).array();
        if (model == 0x504 && command == 7) // receive frame: nothing waiting, last piece
            return ByteBuffer.allocate(22).put(data, 0, 6).putInt(0).putInt(8).array();
        if (model == 0x504 && command == 8) // send frame: the whole piece written
            return ByteBuffer.allocate(14).put(data, 0, 6).putInt(in.getInt(10) >>> 16).putInt(4096).array();
        return Arrays.copyOf(data, 6);
    }

    /** The length of the data of an IOCTL reply: what the layer's code checks, else the request's length. */
    private int ioctlSize(byte[] data) {
        ByteBuffer in = ByteBuffer.wrap(data);
        int model = modelOf(data[0] & 0xFF);
        int command = in.getInt(2);
        int first = data.length >= 10 ? in.getInt(6) : 0;
        if ((model == 0x316 || model == 0x318) && command == 14)
            return first == 3 ? 8 * 68 : 4 + 4 * Integer.bitCount(in.getInt(10) & 0xFF);
        if ((model == 0x316 || model == 0x318) && command == 1)
            return 160;
        if (command == 0x1300 || (model == 0x504 && command == 8))
            return 8;
        if (model == 0x504 && command == 7)
            return 16;
        if (model == 0x608 && command == 3)
            return 60;
        if (model == 0x449 && command == 3)
            return 244;
        if (model == 0x664 && command == 13)
            return data.length == 6 + 16 ? 12 + (first == 3 ? 2 : (first == 1 || first == 2) ? 1 : 0) * 62 * 4 : 40;
        if (model >= 0x911 && model <= 0x926 && command == 1)
            return 24;
        if (model == 0x254 || model == 0x255 || model == 0x256 || model == 0x416 || model == 0x553 || model == 0x432 || model == 0x433 || model == 0x462 || model == 0x650)
            return Math.max(data.length - 6, 512);
        return data.length - 6;
    }

    /** The value width of a WRCHNL request: the one that puts the last-record flag on the last record. */
    private static int chnlWidth(byte[] data) {
        for (int width : new int[] {4, 2, 1}) {
            int records = data.length / (3 + width);
            if (data.length % (3 + width) == 0 && records > 0 && (data[(records - 1) * (3 + width)] & 0x80) != 0)
                return width;
        }
        return 4;
    }

    /** Caps text for index 14 (the IOM) or a slot, in pieces flagged with more-data; nothing for others. */
    private Reply caps(int index, String client) {
        String caps = index == 14 ? mIomCaps : (index >= 0 && index < mLayerCaps.length) ? mLayerCaps[index] : null;
        if (caps == null)
            return null;
        String key = client + "/" + index;
        int offset = mCapsOffsets.getOrDefault(key, 0);
        int end = Math.min(caps.length(), offset + CAPS_CHUNK);
        boolean more = end < caps.length();
        if (more)
            mCapsOffsets.put(key, end);
        else
            mCapsOffsets.remove(key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(caps.substring(offset, end).getBytes(StandardCharsets.US_ASCII));
        out.write(0);
        return new Reply(more ? ERR_MOREDATA : 0, out.toByteArray());
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i < args.length; i++)
            options.put(args[i], args[i].equals("--locked") ? "true" : args[++i]);
        IomStandIn standIn = new IomStandIn(InetAddress.getByName(options.getOrDefault("--bind", "127.0.0.1")),
                Integer.parseInt(options.getOrDefault("--port", "6334")),
                Integer.parseInt(options.getOrDefault("--model", "2008"), 16),
                Integer.parseInt(options.getOrDefault("--serial", "4321")),
                options.getOrDefault("--name", "IOM_StandIn"),
                options.getOrDefault("--layers", "201,403,501,553").split(","),
                options.getOrDefault("--password", "powerdna"),
                options.containsKey("--locked"));
        System.out.println("IOM stand-in on " + standIn.mSocket.getLocalSocketAddress());
        standIn.mThread.join();
    }
}
