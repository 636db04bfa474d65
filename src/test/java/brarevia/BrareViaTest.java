/*
 * Tests BrareVia through its package-level methods and, by reflection, through its private static
 * no-argument methods. The registry test writes into the file named by the BRAREVIA_REGISTRO
 * environment variable, and the availability test serves a generated PNG from a local HTTP server
 * on port 8800.
 */
package brarevia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class BrareViaTest {

    static final String CHAVE = "HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\brareVia.exe";

    /**
     * Invokes the named parameterless method with a null receiver, so it works only for static
     * methods. setAccessible lets it reach private ones.
     */
    static Object chamaPrivado(String nome) throws Exception {
        Method metodo = BrareVia.class.getDeclaredMethod(nome);
        metodo.setAccessible(true);
        return metodo.invoke(null);
    }

    @Test
    void lePrimeiraLinhaDosArquivos(@TempDir Path pasta) throws IOException {
        Path arquivo = pasta.resolve("config.txt");
        Files.writeString(arquivo, "42\nsegunda\n");
        // The expected values show that both methods read only the first line: "42" comes back as
        // a number and as text. A missing file gives -1 and "vazia".
        assertEquals(42, BrareVia.verificaVersao(arquivo.toString()));
        assertEquals("42", BrareVia.verificaURL(arquivo.toString()));

        String ausente = pasta.resolve("ausente.txt").toString();
        assertEquals(-1, BrareVia.verificaVersao(ausente));
        assertEquals("vazia", BrareVia.verificaURL(ausente));
    }

    @Test
    void localizaOBrareViaSemAspas() throws Exception {
        Files.writeString(Path.of(System.getenv("BRAREVIA_REGISTRO")),
                CHAVE + "\t\"/opt/Brare Via/brareVia.exe\"\n");
        assertEquals("/opt/Brare Via/brareVia.exe", chamaPrivado("localizacaoBrareVia"));
    }

    @Test
    void estaDisponivelSoComImagemDeUmPixel() throws Exception {
        assertEquals(true, disponivelComImagemDeLargura(1));
        assertEquals(false, disponivelComImagemDeLargura(2));
        // Runs after both servers have stopped, so nothing answers on port 8800 and the result
        // must be false.
        assertEquals(false, chamaPrivado("disponibilidadeBrareVia"));
    }

    static Object disponivelComImagemDeLargura(int largura) throws Exception {
        ByteArrayOutputStream imagem = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(largura, 1, BufferedImage.TYPE_INT_RGB), "png", imagem);
        HttpServer servidor = HttpServer.create(new InetSocketAddress("localhost", 8800), 0);
        servidor.createContext("/brareVia/", troca -> {
            troca.sendResponseHeaders(200, imagem.size());
            troca.getResponseBody().write(imagem.toByteArray());
            troca.close();
        });
        servidor.start();
        try {
            return chamaPrivado("disponibilidadeBrareVia");
        } finally {
            // Stopping with no delay frees the fixed port so that the next call can bind it again.
            servidor.stop(0);
        }
    }
}
