package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the sticker server, which can't be had here: serves a folder on 127.0.0.1.
 * GET /get_adesivos.php lists the PNGs in adesivos/ as
 * {"mod": newest file time in ms, "adesivos": [{"img": "name"}, ...]};
 * GET /adesivos/NAME and /adesivos_thumb/NAME send those files.
 * Run on its own: java stubs/servidor/ServidorAdesivos.java [folder] [port]
 * (defaults: stubs/servidor and 8089, the port of the url_server string resource).
 */
public class ServidorAdesivos {

    private final HttpServer server;

    public ServidorAdesivos(final File pasta, int porta) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        server.createContext("/get_adesivos.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange troca) throws IOException {
                enviar(troca, 200, "application/json", lista(new File(pasta, "adesivos")).getBytes("UTF-8"));
            }
        });
        for (final String nome : new String[]{"adesivos", "adesivos_thumb"}) {
            server.createContext("/" + nome + "/", new HttpHandler() {
                @Override
                public void handle(HttpExchange troca) throws IOException {
                    String img = troca.getRequestURI().getPath().substring(nome.length() + 2);
                    File arquivo = new File(new File(pasta, nome), img);
                    if (img.contains("/") || img.contains("..") || !arquivo.isFile()) {
                        enviar(troca, 404, "text/plain", new byte[0]);
                    } else {
                        enviar(troca, 200, "image/png", Files.readAllBytes(arquivo.toPath()));
                    }
                }
            });
        }
        server.start();
    }

    private static String lista(File pasta) {
        File[] pngs = pasta.listFiles();
        if (pngs == null) pngs = new File[0];
        Arrays.sort(pngs);
        long mod = 0;
        StringBuilder adesivos = new StringBuilder();
        for (File png : pngs) {
            if (!png.getName().endsWith(".png")) continue;
            mod = Math.max(mod, png.lastModified());
            if (adesivos.length() > 0) adesivos.append(',');
            adesivos.append("{\"img\":\"").append(png.getName().replace("\\", "\\\\").replace("\"", "\\\"")).append("\"}");
        }
        return "{\"mod\":" + mod + ",\"adesivos\":[" + adesivos + "]}";
    }

    private static void enviar(HttpExchange troca, int status, String tipo, byte[] corpo) throws IOException {
        troca.getResponseHeaders().set("Content-Type", tipo);
        troca.sendResponseHeaders(status, corpo.length == 0 ? -1 : corpo.length);
        OutputStream out = troca.getResponseBody();
        out.write(corpo);
        out.close();
    }

    public int getPorta() {
        return server.getAddress().getPort();
    }

    public void parar() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ServidorAdesivos servidor = new ServidorAdesivos(new File(args.length > 0 ? args[0] : "stubs/servidor"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8089);
        System.out.println("Adesivos em http://127.0.0.1:" + servidor.getPorta() + "/");
    }
}
