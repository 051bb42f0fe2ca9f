package jp.ac.tokushima_u.edb.client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * EdbIPC hands arguments to an application running on this machine
 */
public class EdbIPC {
    /** loopback port of the application className */
    public static int port(String className){
        return 49152+(className.hashCode()&0x3fff);
    }
    /** send args to the application className: its status, or -1 if none runs */
    public static int sendMessage(String className,String[] args){
        try(Socket s=new Socket(InetAddress.getLoopbackAddress(),port(className))){
            DataOutputStream out=new DataOutputStream(s.getOutputStream());
            out.writeInt(args.length);
            for(String a:args)
                out.writeUTF(a);
            out.flush();
            return new DataInputStream(s.getInputStream()).readInt();
        }catch(IOException ex){
            return -1;
        }
    }
}
