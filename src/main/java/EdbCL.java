/*
 * Starts a client application from the command line: it first offers the arguments to an already
 * running instance through EdbIPC, and only when none accepts them loads the client class and
 * calls its static clmain. The class is looked up on the class path, then in the unsigned JAR over
 * HTTP, then in the signed JAR. The -version and -check options exit before any of this.
 */
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.Permission;

import jp.ac.tokushima_u.edb.client.EdbIPC;

/**
 * EdbCL is the command line tool for EDB
 */
public class EdbCL {
    /** version */
    private static final double EdbCL_VERSION = 1.02;
    /** application class name */
    private static final String ClassName="jp.ac.tokushima_u.db.app.EdbClient";
    /** EDB client JAR */
    private static final String EdbClientJAR="jar:http://dist.example/dist/EDB/Java/EdbClient/EdbClient.jar!/";
    /** EDB client JAR (signed) */
    private static final String EdbClientJAR_signed="jar:http://dist.example/dist/EDB/Java/EdbClient/EdbClient-signed.jar!/";
    /** usage message */
    private static String[] usage={
        "Usage: EdbCL <args-for-EdbClient>",
        "Usage: EdbCL -version",
        "Usage: EdbCL -check",
    };
    /** usage + exit() */
    private static void usage_and_exit(){
        for(String s:usage)
            System.err.println(s);
        System.exit(0);
    }
    /** lax security manager (all-allowed) */
    public static class LaxSecurityManager extends SecurityManager {
        /** lax createClassLoader */
        @Override
        public void checkCreateClassLoader(){}
        /** lax checkPermission  */
        @Override
        public void checkPermission(Permission p){}
    }
    /** main routine */
    public static void main(String[]args)throws Exception{
        // Both streams are rewrapped with autoflush and UTF-8, so output encoding does not follow
        // the platform default.
        System.setOut(new PrintStream(System.out,true,"UTF-8"));
        System.setErr(new PrintStream(System.err,true,"UTF-8"));
        // The catch lets startup continue on runtimes where installing a security manager throws
        // UnsupportedOperationException.
        try{System.setSecurityManager(new LaxSecurityManager());}catch(UnsupportedOperationException ex){}
        if(args.length>=1&&args[0].equals("-version")) {
            System.out.println(Double.toString(EdbCL_VERSION));
            System.exit(0);
        }
        else if(args.length>=1&&args[0].equals("-check")){
            // Polls a running instance: maxcount tries, interval seconds apart, with unparsable or
            // sub-1 values forced to 1; "-check 3 2" makes at most 3 tries 2 s apart and exits 0
            // on the first success, 1 after the third failure.
            int maxcount=1;
            int interval=1;
            try{
                if(args.length>=2) maxcount=Integer.parseInt(args[1]);
                if(args.length>=3) interval=Integer.parseInt(args[2]);
            }catch(NumberFormatException ex){}
            if(maxcount<1) maxcount=1;
            if(interval<1) interval=1;
            for(;;){
                if(EdbIPC.sendMessage(EdbCL.ClassName,new String[]{})>=0) System.exit(0);
                if(--maxcount<=0) {System.exit(1);break;}
                // The long literal keeps the multiplication from overflowing int for large
                // intervals.
                Thread.sleep(interval*1000L);
            }//for(;;)
        }
        {
            // hand the arguments to an already running client, if any
            int status=EdbIPC.sendMessage(EdbCL.ClassName,args);
            // A non-negative status means a running instance took the arguments and becomes the
            // exit code; a negative one falls through to a local launch.
            if(status>=0) System.exit(status);
        }
        Class<?> c=null;
        try{
            c=Class.forName(EdbCL.ClassName);
        } catch(ClassNotFoundException ex) {
            System.err.println(ex); // class was not found in class-path
        }
        if(c==null) {
            try{
                System.err.println("Try to load "+EdbClientJAR);
                // The new loader delegates to the system class loader before searching the JAR.
                URLClassLoader ucl=URLClassLoader.newInstance(new URL[]{new URL(EdbClientJAR)},ClassLoader.getSystemClassLoader());
                c=ucl.loadClass(EdbCL.ClassName);
            } catch(ClassNotFoundException ex) {
                System.err.println(ex); // class was not found in the JAR
            }
        }
        if(c==null) {
            System.err.println("Try to load "+EdbClientJAR_signed);
            // Unlike the earlier attempts this one is not caught, so a failure here ends main with
            // the exception.
            URLClassLoader ucl=URLClassLoader.newInstance(new URL[]{new URL(EdbClientJAR_signed)},ClassLoader.getSystemClassLoader());
            c=ucl.loadClass(EdbCL.ClassName);
        }
        Method m=c.getMethod("clmain",String[].class);
        // The array is wrapped in Object[] so it reaches clmain as its single String[] argument
        // instead of being spread as varargs.
        m.invoke(null,new Object[]{args});
    }
}
