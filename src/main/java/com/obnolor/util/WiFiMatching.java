/*
 * Sends a Wi-Fi SSID and password to a device by carrying each byte in the destination address of
 * one-byte UDP multicast packets, then waits for a reply holding the device's camera id. start
 * opens one MulticastSocket, joined to LISTEN_GROUP on LISTEN_PORT, which the background task uses
 * both to send and to receive. The task repeats a full send round and a 1 ms listen until a reply
 * with the four magic bytes arrives or stop cancels it. Only one run can be active at a time,
 * tracked by m_started and m_task.
 */
package com.obnolor.util;

import android.os.AsyncTask;
import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class WiFiMatching
{
    /**
     * Input for one run; the socket s is opened by start and closed by the task when it ends.
     */
    private static class WiFiMatchingTaskParams
    {
        String ssid="";
        String psk="";
        wifi_matching_listener listener =null;
        MulticastSocket s;
    }

    private static class WiFiMatchingTaskResult
    {
        wifi_matching_listener listener =null;
        String camera_id="";
    }

    private static class WiFiMatchingTask extends AsyncTask<WiFiMatchingTaskParams, Void, WiFiMatchingTaskResult>
    {
        /**
         * START marks the header packet, and MAGIC1 to MAGIC4 are the four bytes a reply must
         * begin with.
         */
        private static byte START=(byte)0xcd;
        private static byte MAGIC1=(byte)0x90;
        private static byte MAGIC2=(byte)0x8c;
        private static byte MAGIC3=(byte)0x05;
        private static byte MAGIC4=(byte)0xa5;
        private static int TARGET_PORT=29084;

        /**
         * Builds the address 226.(0x55+c+index).c.index, with byte arithmetic wrapping at 256. For
         * c=3 and index=1 the second octet is 0x59, giving 226.89.3.1.
         */
        private InetAddress make_mutlicast_ip(byte c,byte index)
        {
            byte[] ip_address={(byte)226,(byte)86,c,index};
            ip_address[1]=(byte)(0x55+c+index);
            try {
                return InetAddress.getByAddress(ip_address);
            }catch (Exception e)
            {
                return null;
            }
        }

        /**
         * One round sends a header to port 8080, then on TARGET_PORT the SSID length at index 0,
         * the password length at index 1, each SSID byte and then each password byte at indices
         * from 2, and the checksum last. Each packet's payload is a single zero byte. Any
         * exception silently drops the rest of the round.
         */
        private void send_wifi_setting(WiFiMatchingTaskParams wfp)
        {
            byte[] ssid_bytes=wfp.ssid.getBytes();
            byte[] psk_bytes=wfp.psk.getBytes();
            byte[] BUFFER=new byte[1];
            BUFFER[0]=0;
            int ssid_len=ssid_bytes.length;
            int psk_len=psk_bytes.length;

            try {
                InetAddress addr;
                DatagramPacket p;
                byte index=0;
                byte chk;


                // The header's index is the number of packets that follow; for SSID "ab" and
                // password "c" it is 2+2+1+1 = 6.
                addr=make_mutlicast_ip(START,(byte)(ssid_len+2+psk_len+1));
                p=new DatagramPacket(BUFFER,BUFFER.length,addr,8080);
                wfp.s.send(p);

            // The checksum starts as the sum of both lengths and adds every data byte with byte
            // wraparound, then is masked to 7 bits when sent. For "ab" and "c", 2+1+97+98+99 = 297
            // wraps to 41.
            chk=(byte) ssid_len;
            chk=(byte)(chk+(byte) psk_len);

            index=1;
            addr=make_mutlicast_ip((byte) ssid_len,(byte)0);
            p=new DatagramPacket(BUFFER,BUFFER.length,addr,TARGET_PORT);
            wfp.s.send(p);

            addr=make_mutlicast_ip((byte) psk_len,index++);
            p=new DatagramPacket(BUFFER,BUFFER.length,addr,TARGET_PORT);
            wfp.s.send(p);

            // Because start limits the SSID to 32 bytes and the password to 64, the highest index
            // is 98, which fits in a byte.
            for (int ii=0;ii<ssid_len;ii++)
            {
                chk+=ssid_bytes[ii];
                addr=make_mutlicast_ip(ssid_bytes[ii],index++);
                p=new DatagramPacket(BUFFER,BUFFER.length,addr,TARGET_PORT);
                wfp.s.send(p);
            }

            for (int ii=0;ii<psk_len;ii++)
            {
                chk+=psk_bytes[ii];
                addr=make_mutlicast_ip(psk_bytes[ii],index++);
                p=new DatagramPacket(BUFFER,BUFFER.length,addr,TARGET_PORT);
                wfp.s.send(p);
            }

            addr=make_mutlicast_ip((byte)((chk&0x7f)),index++);
            p=new DatagramPacket(BUFFER,BUFFER.length,addr,TARGET_PORT);
            wfp.s.send(p);

            } catch (Exception e) {
            }
        }

        /**
         * Reads packets until one longer than 4 bytes begins with the magic bytes, then stores the
         * remaining bytes as camera_id text. With the 1 ms timeout set in start, a quiet socket
         * throws, this returns false, and the caller sends another round.
         */
        private boolean listen_echo(WiFiMatchingTaskParams wfp,WiFiMatchingTaskResult rt)
        {
            byte[] BUFFER=new byte[128];

            DatagramPacket p=new DatagramPacket(BUFFER,BUFFER.length);
            try {
                while (true) {
                    wfp.s.receive(p);

                    if (p.getLength() <= 0) {
                        return false;
                    }

                    if (p.getLength() <= 4) {
                        continue;
                    }

                    if (BUFFER[0] != MAGIC1 ||
                            BUFFER[1] != MAGIC2 ||
                            BUFFER[2] != MAGIC3 ||
                            BUFFER[3] != MAGIC4) {
                        continue;
                    } else {
                        break;
                    }
                }

                rt.camera_id=new String(BUFFER,4,p.getLength()-4);

            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected WiFiMatchingTaskResult doInBackground(WiFiMatchingTaskParams... wfps) {
            // Each pass checks for cancellation, sends a round, pauses 1 ms and listens, so a
            // cancel is noticed within one round.
            WiFiMatchingTaskResult result=new WiFiMatchingTaskResult();
            result.listener= wfps[0].listener;
            while (true)
            {
                if (isCancelled())
                {
                    break;
                }

                //send
                send_wifi_setting(wfps[0]);
                SystemClock.sleep(1);
                if (listen_echo(wfps[0],result))
                {
                    break;
                }
            }
            // The socket opened in start is closed here however the loop ends.
            wfps[0].s.close();
            return result;
        }

        @Override
        protected void onPostExecute(WiFiMatchingTaskResult rt) {
            super.onPostExecute(rt);
            // Runs on the main thread. m_started is cleared, and the listener gets the id only
            // when the run ended with a reply rather than a cancel.
            m_started=false;
            if (!isCancelled())
            {
                rt.listener.on_wifi_matching_succeed(rt.camera_id);
            }
        }
    }

    /**
     * Group and port the socket joins in start to receive replies.
     */
    private static String LISTEN_GROUP="225.86.175.201";
    private static int LISTEN_PORT=23856;
    private static boolean m_started=false;
    private static WiFiMatchingTask m_task;

    public static interface wifi_matching_listener
    {
        void on_wifi_matching_succeed(String camera_id);
    }

    public WiFiMatching()
    {

    }

    /**
     * Returns false without starting if a run is already active, the SSID is over 32 bytes or the
     * password over 64 bytes in the default charset, listener is null, or the socket cannot be set
     * up.
     */
    public static boolean start(String ssid,String psk,wifi_matching_listener listener)
    {
        if (m_started)
        {
            return false;
        }

        if (ssid.getBytes().length>32)
        {
            return false;
        }

        if (psk.getBytes().length>64)
        {
            return false;
        }


        if (listener==null)
        {
            return false;
        }

        WiFiMatchingTaskParams wfp=new WiFiMatchingTaskParams();
        wfp.ssid=ssid;
        wfp.psk=psk;
        wfp.listener=listener;

        try {
            wfp.s = new MulticastSocket(LISTEN_PORT);
            wfp.s.setReuseAddress(true);
            InetAddress group = InetAddress.getByName(LISTEN_GROUP);
            wfp.s.joinGroup(group);
            // TTL 4 limits how many router hops outgoing packets may cross, and the 1 ms timeout
            // keeps each listen in listen_echo short.
            wfp.s.setTimeToLive(4);
            wfp.s.setSoTimeout(1);
        }catch (Exception e)
        {
            return false;
        }

        m_task=new WiFiMatchingTask();
        m_task.executeOnExecutor(Tools.threadpool,wfp);
        m_started=true;
        return true;
    }

    /**
     * Cancels the running task. The task then closes its socket, and because it was cancelled the
     * listener is not called.
     */
    public static void stop()
    {
        if (m_started)
        {
            m_task.cancel(true);
            m_started=false;
        }
    }
}
