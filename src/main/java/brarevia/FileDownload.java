/*
 * Streams a URL's body into a file in the current working directory, named after the last segment
 * of the URL path, while advancing a shared static progress bar. setProgressBar must be called
 * before download, because download uses the bar without a null check.
 */
package brarevia;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JProgressBar;

/*
 * Faz o download do instalador do BrareVia para o diretório corrente,
 * mostrando o andamento na barra de progresso.
 */
public class FileDownload {

    private static JProgressBar barra;

    public static void setProgressBar(JProgressBar bar) {
        barra = bar;
    }

    public static void download(String url) throws IOException {
        URL endereco = new URL(url);
        String caminho = endereco.getPath();
        String nomeArquivo = caminho.substring(caminho.lastIndexOf('/') + 1);

        URLConnection conexao = endereco.openConnection();
        try (InputStream entrada = conexao.getInputStream();
             OutputStream saida = new FileOutputStream(nomeArquivo)) {
            barra.setMaximum(conexao.getContentLength());
            byte[] buffer = new byte[8192];
            int lidos;
            int total = 0;
            while ((lidos = entrada.read(buffer)) != -1) {
                saida.write(buffer, 0, lidos);
                total += lidos;
                barra.setValue(total);
            }
            // Fills the bar once the stream ends, whatever length the server reported.
            barra.setValue(barra.getMaximum());
        }
    }
}
