/*
 * Finds where brareVia.exe is registered by running "reg query" for the default value of its App
 * Paths key and parsing the text output. It returns null on an I/O error, on interruption or on a
 * non-zero exit code.
 */
package util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/*
 * Consulta o registro do Windows (reg query) para saber onde o brareVia.exe
 * está instalado.
 */
public class RegQuery {

    private static final String CHAVE =
        "HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\brareVia.exe";

    public static String getBrareViaBuild() {
        try {
            Process processo = new ProcessBuilder("reg", "query", CHAVE, "/ve").start();
            BufferedReader leitor = new BufferedReader(new InputStreamReader(processo.getInputStream()));
            String valor = null;
            String linha;
            while ((linha = leitor.readLine()) != null) {
                int posicao = linha.indexOf("REG_SZ");
                if (posicao >= 0) {
                    // Keeps everything after the type name, trimmed, including any surrounding
                    // quotes. If several lines match, the last one wins, and if none match the
                    // result stays null.
                    valor = linha.substring(posicao + "REG_SZ".length()).trim();
                }
            }
            return processo.waitFor() == 0 ? valor : null;
        } catch (IOException | InterruptedException e) {
            System.err.printf("Erro na consulta ao registro: %s.\n", e.getMessage());
            return null;
        }
    }
}
