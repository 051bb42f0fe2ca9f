/* Stand-in for the client application: it prints its arguments and each message, answering 0. */
package jp.ac.tokushima_u.db.app;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import jp.ac.tokushima_u.edb.client.EdbIPC;

/**
 * Binds the loopback port EdbIPC.port derives from its class name, so sendMessage with that name
 * reaches it.
 */
public class EdbClient {
    /** print args, then take messages until ended */
    public static void clmain(String[] args)throws Exception{
        try(ServerSocket ss=new ServerSocket(EdbIPC.port(EdbClient.class.getName()),50,InetAddress.getLoopbackAddress())){
            System.out.println(Arrays.toString(args));
            for(;;){
                try(Socket s=ss.accept()){
                    DataInputStream in=new DataInputStream(s.getInputStream());
                    String[] a=new String[in.readInt()];
                    for(int i=0;i<a.length;i++)
                        a[i]=in.readUTF();
                    System.out.println(Arrays.toString(a));
                    new DataOutputStream(s.getOutputStream()).writeInt(0);
                }
            }
        }
    }
}
