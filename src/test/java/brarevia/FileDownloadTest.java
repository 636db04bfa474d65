/*
 * Checks FileDownload end to end against a loopback HTTP server on an ephemeral port. The saved
 * file must match the served bytes, and the bar must end full at the content length. A missing
 * path and a malformed URL must both raise IOException. The downloaded file lands in the working
 * directory and is deleted in the finally block.
 */
package brarevia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class FileDownloadTest {

    @Test
    void salvaOInstaladorEEncheABarraOuFalhaComErroHttp() throws IOException {
        // 20000 bytes is more than two 8192-byte buffers, so the copy loop runs several times.
        // Each byte holds i cast to byte, which repeats every 256 values.
        byte[] conteudo = new byte[20000];
        for (int i = 0; i < conteudo.length; i++) {
            conteudo[i] = (byte) i;
        }
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        servidor.createContext("/instaladores/instalador-teste.exe", troca -> {
            troca.sendResponseHeaders(200, conteudo.length);
            troca.getResponseBody().write(conteudo);
            troca.close();
        });
        servidor.start();
        String base = "http://127.0.0.1:" + servidor.getAddress().getPort();
        Path salvo = Path.of("instalador-teste.exe");
        try {
            JProgressBar barra = new JProgressBar();
            FileDownload.setProgressBar(barra);
            FileDownload.download(base + "/instaladores/instalador-teste.exe");

            assertArrayEquals(conteudo, Files.readAllBytes(salvo));
            assertEquals(conteudo.length, barra.getMaximum());
            assertEquals(barra.getMaximum(), barra.getValue());

            // No context matches "/inexistente.exe", so the server answers 404 and getInputStream
            // throws. "vazia" has no protocol, so new URL throws MalformedURLException, which is
            // an IOException.
            assertThrows(IOException.class, () -> FileDownload.download(base + "/inexistente.exe"));
            assertThrows(IOException.class, () -> FileDownload.download("vazia"));
        } finally {
            servidor.stop(0);
            Files.deleteIfExists(salvo);
        }
    }
}
