import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.spi.ToolProvider;
import org.junit.Test;

/**
 * EdbCL run as a user runs it: a java process of its own
 */
public class EdbCLTest {
    /** class path of EdbCL and the stand-in client */
    static final String CP="target/classes:target/test-classes";
    /** start EdbCL on class path cp with args, dist.example being here and no security manager allowed */
    static Process start(String cp,String... args)throws Exception{
        ProcessBuilder b=new ProcessBuilder(System.getProperty("java.home")+"/bin/java","-Djdk.net.hosts.file=target/hosts","-Djava.security.manager=disallow","-cp",cp,"EdbCL");
        Collections.addAll(b.command(),args);
        return b.start();
    }
    /** standard output of p */
    static BufferedReader out(Process p){
        return new BufferedReader(new InputStreamReader(p.getInputStream()));
    }
    /** -version prints the version */
    @Test
    public void version()throws Exception{
        Process p=start(CP,"-version");
        assertEquals("1.02",out(p).readLine());
        assertEquals(0,p.waitFor());
    }
    /** -check exits 1 after its tries with no client, once for a bad number */
    @Test
    public void checkWithoutClient()throws Exception{
        long t=System.nanoTime();
        assertEquals(1,start(CP,"-check","2","1").waitFor());
        assertTrue(System.nanoTime()-t>=1e9);
        assertEquals(1,start(CP,"-check","x").waitFor());
    }
    /** arguments start the client, or go to the running one */
    @Test(timeout=60000)
    public void startAndHandOff()throws Exception{
        Process client=start(CP,"a","b");
        try{
            BufferedReader out=out(client);
            assertEquals("[a, b]",out.readLine());
            assertEquals(0,start(CP,"-check").waitFor());
            assertEquals("[]",out.readLine());
            assertEquals(0,start(CP,"x","y z").waitFor());
            assertEquals("[x, y z]",out.readLine());
        }finally{
            client.destroy();
            client.waitFor();
        }
        assertEquals(1,start(CP,"-check").waitFor());
    }
    /** off the class path, the client is loaded from the distribution server */
    @Test(timeout=60000)
    public void download()throws Exception{
        ToolProvider.findFirst("jar").get().run(System.out,System.err,"cf","target/EdbClient.jar","-C","target/test-classes","jp");
        Path jar=Path.of("target/EdbClient.jar");
        HttpServer http=HttpServer.create(new InetSocketAddress("localhost",80),0);
        http.createContext("/dist/EDB/Java/EdbClient/EdbClient.jar",x->{
            x.sendResponseHeaders(200,Files.size(jar));
            Files.copy(jar,x.getResponseBody());
            x.close();
        });
        http.start();
        Files.writeString(Path.of("target/hosts"),"127.0.0.1 dist.example\n");
        Process client=start("target/classes","d");
        try{
            assertEquals("[d]",out(client).readLine());
        }finally{
            client.destroy();
            client.waitFor();
            http.stop(0);
        }
    }
}
