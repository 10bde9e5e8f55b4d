package com.adventnet.sd.pm.server.device.remote.windows;

import java.io.IOException;

import jcifs.dcerpc.DcerpcBinding;
import jcifs.dcerpc.DcerpcHandle;
import jcifs.dcerpc.DcerpcMessage;
import jcifs.dcerpc.ndr.NdrBuffer;
import jcifs.smb.NtlmPasswordAuthentication;

/**
 * Remote registry (MS-RRP, pipe \winreg) and service control (MS-SCMR, pipe \svcctl) calls,
 * NDR-encoded on jcifs' DCE/RPC over SMB named pipes. Each instance holds one pipe.
 */
class WindowsRPC {
    static final int REG_SZ = 1;
    static final int REG_DWORD = 4;
    private static final int MAXIMUM_ALLOWED = 0x02000000;
    private static final int ERROR_SERVICE_EXISTS = 1073;

    static {
        DcerpcBinding.addInterface("winreg", "338cd001-2244-31f1-aaaa-900038001003:1.0");
        DcerpcBinding.addInterface("svcctl", "367abb81-9844-35f1-ad32-98f038001003:2.0");
    }

    private DcerpcHandle pipe;

    WindowsRPC(String host, String pipeName, NtlmPasswordAuthentication auth) throws IOException {
        pipe = DcerpcHandle.getHandle("ncacn_np:" + host + "[\\PIPE\\" + pipeName + "]", auth);
    }

    void close() {
        try {
            pipe.close();
        } catch (IOException e) {
            // the pipe is gone anyway
        }
    }

    /** One call: the subclass writes the input and reads the output; werror is the Windows result. */
    private abstract static class Call extends DcerpcMessage {
        int opnum;
        int werror;
        byte[] handle = new byte[20];
        byte[] data;
        int type;

        Call(int opnum) {
            this.opnum = opnum;
            ptype = 0;
            flags = DCERPC_FIRST_FRAG | DCERPC_LAST_FRAG;
        }

        public int getOpnum() {
            return opnum;
        }

        public void decode_out(NdrBuffer buf) {
            getHandle(buf, handle);
            werror = buf.dec_ndr_long();
        }
    }

    private Call call(Call c) throws IOException {
        pipe.sendrecv(c);
        if (c.werror != 0) {
            throw new IOException("Windows error " + c.werror + " (operation " + c.opnum + ")");
        }
        return c;
    }

    private static void putHandle(NdrBuffer buf, byte[] h) {
        buf.align(4);
        buf.writeOctetArray(h, 0, 20);
    }

    private static void getHandle(NdrBuffer buf, byte[] h) {
        buf.align(4);
        buf.readOctetArray(h, 0, 20);
    }

    /** A unique pointer to a conformant varying UTF-16 string with its terminating null. */
    private static void putStringPtr(NdrBuffer buf, String s) {
        buf.enc_ndr_long(s == null ? 0 : 0x20000);
        if (s != null) {
            buf.enc_ndr_string(s);
        }
    }

    /** winreg_String: byte length and size (with the null), then the pointer to the string. */
    private static void putRegString(NdrBuffer buf, String s) {
        int n = (s == null) ? 0 : (s.length() + 1) * 2;
        buf.enc_ndr_short(n);
        buf.enc_ndr_short(n);
        putStringPtr(buf, s);
    }

    // ---------------- winreg ----------------

    /** Opens HKLM\subkey (creating it when create is true); answers the key handle. */
    byte[] openKey(final String subkey, final boolean create) throws IOException {
        final byte[] hklm = call(new Call(2) { // OpenHKLM
            public void encode_in(NdrBuffer buf) {
                buf.enc_ndr_long(0);
                buf.enc_ndr_long(MAXIMUM_ALLOWED);
            }
        }).handle;
        try {
            return call(new Call(create ? 6 : 15) { // CreateKey / OpenKey
                public void encode_in(NdrBuffer buf) {
                    putHandle(buf, hklm);
                    putRegString(buf, subkey);
                    if (create) {
                        putRegString(buf, null); // key class
                    }
                    buf.enc_ndr_long(0); // options
                    buf.enc_ndr_long(MAXIMUM_ALLOWED);
                    if (create) {
                        buf.enc_ndr_long(0); // security descriptor
                        buf.enc_ndr_long(0); // action taken
                    }
                }

                public void decode_out(NdrBuffer buf) {
                    getHandle(buf, handle);
                    if (create && buf.dec_ndr_long() != 0) {
                        buf.dec_ndr_long();
                    }
                    werror = buf.dec_ndr_long();
                }
            }).handle;
        } finally {
            closeKey(hklm);
        }
    }

    void closeKey(final byte[] key) {
        try {
            call(new Call(5) {
                public void encode_in(NdrBuffer buf) {
                    putHandle(buf, key);
                }
            });
        } catch (IOException e) {
            // closing a handle the server dropped already
        }
    }

    /** Answers the value's data as text (REG_SZ / REG_EXPAND_SZ, or a REG_DWORD number). */
    String queryValue(final byte[] key, final String name) throws IOException {
        Call c = call(new Call(17) {
            public void encode_in(NdrBuffer buf) {
                putHandle(buf, key);
                putRegString(buf, name);
                buf.enc_ndr_long(0x20000);
                buf.enc_ndr_long(0); // type
                buf.enc_ndr_long(0x20004);
                buf.enc_ndr_long(4096); // data: max count, offset, actual count
                buf.enc_ndr_long(0);
                buf.enc_ndr_long(0);
                buf.enc_ndr_long(0x20008);
                buf.enc_ndr_long(4096); // data size
                buf.enc_ndr_long(0x2000c);
                buf.enc_ndr_long(0); // data length
            }

            public void decode_out(NdrBuffer buf) {
                if (buf.dec_ndr_long() != 0) {
                    type = buf.dec_ndr_long();
                }
                if (buf.dec_ndr_long() != 0) {
                    buf.dec_ndr_long();
                    buf.dec_ndr_long();
                    data = new byte[buf.dec_ndr_long()];
                    buf.readOctetArray(data, 0, data.length);
                }
                for (int i = 0; i < 2; i++) {
                    if (buf.dec_ndr_long() != 0) {
                        buf.dec_ndr_long();
                    }
                }
                werror = buf.dec_ndr_long();
            }
        });
        byte[] d = (c.data == null) ? new byte[0] : c.data;
        if (c.type == REG_DWORD && d.length >= 4) {
            return String.valueOf((d[0] & 0xff) | (d[1] & 0xff) << 8 | (d[2] & 0xff) << 16 | (d[3] & 0xff) << 24);
        }
        String s = new String(d, "UTF-16LE");
        return s.indexOf('\0') >= 0 ? s.substring(0, s.indexOf('\0')) : s;
    }

    void setValue(final byte[] key, final String name, final int valueType, String value) throws IOException {
        final byte[] d;
        if (valueType == REG_DWORD) {
            int v = Integer.parseInt(value.trim());
            d = new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
        } else {
            d = (value + "\0").getBytes("UTF-16LE");
        }
        call(new Call(22) {
            public void encode_in(NdrBuffer buf) {
                putHandle(buf, key);
                putRegString(buf, name);
                buf.enc_ndr_long(valueType);
                buf.enc_ndr_long(d.length);
                buf.writeOctetArray(d, 0, d.length);
                buf.enc_ndr_long(d.length);
            }

            public void decode_out(NdrBuffer buf) {
                werror = buf.dec_ndr_long();
            }
        });
    }

    void deleteValue(final byte[] key, final String name) throws IOException {
        call(new Call(8) {
            public void encode_in(NdrBuffer buf) {
                putHandle(buf, key);
                putRegString(buf, name);
            }

            public void decode_out(NdrBuffer buf) {
                werror = buf.dec_ndr_long();
            }
        });
    }

    // ---------------- svcctl ----------------

    byte[] openSCManager(final String host) throws IOException {
        return call(new Call(15) {
            public void encode_in(NdrBuffer buf) {
                putStringPtr(buf, "\\\\" + host);
                putStringPtr(buf, null);
                buf.enc_ndr_long(0xF003F); // SC_MANAGER_ALL_ACCESS
            }
        }).handle;
    }

    /** Creates (or opens, when it exists) the service and starts it; answers the service handle. */
    byte[] createAndStartService(final byte[] scm, final String name, final String commandLine) throws IOException {
        Call c = new Call(12) {
            public void encode_in(NdrBuffer buf) {
                putHandle(buf, scm);
                buf.enc_ndr_string(name);
                putStringPtr(buf, name);
                buf.enc_ndr_long(0xF01FF); // SERVICE_ALL_ACCESS
                buf.enc_ndr_long(0x10); // own process
                buf.enc_ndr_long(3); // demand start
                buf.enc_ndr_long(0); // ignore errors
                buf.enc_ndr_string(commandLine);
                putStringPtr(buf, null); // load order group
                buf.enc_ndr_long(0); // tag id
                buf.enc_ndr_long(0); // dependencies
                buf.enc_ndr_long(0);
                putStringPtr(buf, null); // LocalSystem
                buf.enc_ndr_long(0); // password
                buf.enc_ndr_long(0);
            }

            public void decode_out(NdrBuffer buf) {
                if (buf.dec_ndr_long() != 0) {
                    buf.dec_ndr_long();
                }
                getHandle(buf, handle);
                werror = buf.dec_ndr_long();
            }
        };
        pipe.sendrecv(c);
        byte[] svc = c.handle;
        if (c.werror == ERROR_SERVICE_EXISTS) {
            svc = openService(scm, name);
        } else if (c.werror != 0) {
            throw new IOException("Windows error " + c.werror + " creating the service " + name);
        }
        final byte[] h = svc;
        call(new Call(19) { // StartServiceW without arguments
            public void encode_in(NdrBuffer buf) {
                putHandle(buf, h);
                buf.enc_ndr_long(0);
                buf.enc_ndr_long(0);
            }

            public void decode_out(NdrBuffer buf) {
                werror = buf.dec_ndr_long();
            }
        });
        return svc;
    }

    byte[] openService(final byte[] scm, final String name) throws IOException {
        return call(new Call(16) {
            public void encode_in(NdrBuffer buf) {
                putHandle(buf, scm);
                buf.enc_ndr_string(name);
                buf.enc_ndr_long(0xF01FF);
            }
        }).handle;
    }

    /** Stops (when running) and deletes the service. */
    void stopAndDeleteService(final byte[] svc) throws IOException {
        pipe.sendrecv(new Call(1) { // ControlService(SERVICE_CONTROL_STOP); a stopped service answers an error
            public void encode_in(NdrBuffer buf) {
                putHandle(buf, svc);
                buf.enc_ndr_long(1);
            }

            public void decode_out(NdrBuffer buf) {
                buf.advance(28);
                werror = buf.dec_ndr_long();
            }
        });
        call(new Call(2) {
            public void encode_in(NdrBuffer buf) {
                putHandle(buf, svc);
            }

            public void decode_out(NdrBuffer buf) {
                werror = buf.dec_ndr_long();
            }
        });
    }

    void closeService(final byte[] h) {
        try {
            call(new Call(0) {
                public void encode_in(NdrBuffer buf) {
                    putHandle(buf, h);
                }
            });
        } catch (IOException e) {
            // closing a handle the server dropped already
        }
    }
}
