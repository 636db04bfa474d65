/*
 * Writes a line for the brareVia.exe App Paths key into the file named by BRAREVIA_REGISTRO and
 * expects the quoted path back unchanged. It then writes a line for an unrelated key and expects
 * null.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class RegQueryTest {

    @Test
    void devolveOValorDaChaveOuNull() throws Exception {
        Path registro = Path.of(System.getenv("BRAREVIA_REGISTRO"));
        Files.writeString(registro, "HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\brareVia.exe"
                + "\t\"C:\\Program Files\\BrareVia\\brareVia.exe\"\n");
        assertEquals("\"C:\\Program Files\\BrareVia\\brareVia.exe\"", RegQuery.getBrareViaBuild());

        Files.writeString(registro, "HKLM\\SOFTWARE\\Outro\\programa.exe\tC:\\outro.exe\n");
        assertNull(RegQuery.getBrareViaBuild());
    }
}
