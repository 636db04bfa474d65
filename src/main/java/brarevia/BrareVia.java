/*
 * Checks whether a local service answers on port 8800 and, if not, offers to start an installed
 * copy or to download and install one. A running service is detected by fetching an image from
 * localhost and requiring that its width is 1. main drives the flow: disponibilidadeBrareVia
 * decides availability, localizacaoBrareVia finds an executable path through RegQuery, and
 * instalacaoBrareVia reads a download URL and an install command from text files, gives
 * FileDownload a progress bar and then runs both. main ends in System.exit, with code 1 when an
 * exception escapes.
 */
package brarevia;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import util.RegQuery;

/*
 * Uma vez que não temos como verificar diretamente se o PJE Office 
 * está iniciado, usamos o método de fazer o download de uma imagem do serviço
 * em http://localhost:8800/brareVia/.
 */
public class BrareVia {
	
    
    /**
     * Parses the first line of the named file as a decimal int, so "12" gives 12, while "1.2", an
     * empty file or an unopenable file all give -1 after printing an error.
     */
    public static int verificaVersao(String nome)
    {
        int versao = -1;

        try (FileReader arq = new FileReader(nome)) {
            BufferedReader lerArq = new BufferedReader(arq);

            String linha = lerArq.readLine();
            versao = Integer.parseInt(linha);
        } catch (IOException e) {
            System.err.printf("Erro na abertura do arquivo: %s.\n",
                e.getMessage());
        } catch (NumberFormatException e) {
            System.err.printf("Versão inválida no arquivo %s: %s.\n",
                nome, e.getMessage());
        }
        return versao;
    }
    
    /**
     * Returns the first line of the file, or "vazia" when the file cannot be opened; an empty file
     * yields null because readLine returns null at end of stream.
     */
    public static String verificaURL(String nome)
    {
        String linha = "vazia";

        try (FileReader arq = new FileReader(nome)) {
            BufferedReader lerArq = new BufferedReader(arq);

            linha = lerArq.readLine();
        } catch (IOException e) {
            System.err.printf("Erro na abertura do arquivo: %s.\n",
                e.getMessage());
        }
        return linha;
    }
    
	public static void main(String[] args) {
		JFrame janela = new JFrame("BrareVia - Navegador PJE");
		janela.setSize(800, 100);
		janela.setAlwaysOnTop(true);
		janela.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		
		// Exit code for System.exit: 0 unless an exception reaches the catch below.
		int saida = 0;
		try {
            // primeiro verifica se já está ativo
            if (! disponibilidadeBrareVia()) {
                String path = localizacaoBrareVia();
                // A null or empty registry path is treated as not installed and leads to the
                // install question.
                if (path != null && path.length() > 0) {
                	int resultBrareViaExecutar = JOptionPane.showConfirmDialog(janela,
                			"O BrareVia está instalado mas não está ativo. Deseja executar o BrareVia agora?","", JOptionPane.YES_NO_OPTION);  
                	
                	// YES_OPTION and OK_OPTION share the value 0, so this matches a Yes answer.
                	if(resultBrareViaExecutar==JOptionPane.OK_OPTION){
                    	System.out.println(path);
                    	ProcessBuilder pb = new ProcessBuilder(path); 
                        // Removes the executable name to get its folder as the working directory,
                        // e.g. "C:\App\brareVia.exe" becomes "C:\App\"; the argument is a regex.
                        String diretory = path.replaceAll("brareVia.exe", "");
                        pb.directory(new File(diretory));
                        // start does not wait for the child process, so the launcher exits right
                        // after it starts.
                        pb.start();
                        
                	}
                } else {
                	int resultBrareViaInstalar = JOptionPane.showConfirmDialog(janela,
                			"O BrareVia não está instalado. Deseja instalar o BrareVia agora?","", JOptionPane.YES_NO_OPTION);
                	if(resultBrareViaInstalar==JOptionPane.OK_OPTION){
                		instalacaoBrareVia();
                	}
                }
            }
        }catch(Exception exc){
        	exc.printStackTrace();
        	saida = 1;
        }finally{
        	// Runs on every path, so the process always exits here with saida, whatever the
        	// dialogs returned.
        	janela.dispose();
        	System.exit(saida);
        }
	}
	
	private static void instalacaoBrareVia(){
		System.out.println("Rodando o Atualizador- BrareVia...");
		
		JFrame janela = new JFrame("Atualizador BrareVia");
		
		JLabel label = new JLabel("Inicializando...");
		JProgressBar bar = new JProgressBar();
		bar.setStringPainted(true);
		// The bar is registered with FileDownload before download is called below.
		FileDownload.setProgressBar(bar);
		
			janela.setAlwaysOnTop(true);
			janela.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		
			
			janela.add(label, BorderLayout.NORTH);
			janela.add(bar, BorderLayout.SOUTH);
			janela.setSize(800, 100);
			janela.dispatchEvent(new WindowEvent(janela, WindowEvent.WINDOW_CLOSING));
			// Closing the window by the user ends the whole process with code 1.
			janela.addWindowListener(new WindowAdapter() {

				@Override
				public void windowClosing(WindowEvent e) {
					super.windowClosing(e);
					janela.dispose();
		        	System.exit(1);
				}
			});
			
			janela.setVisible(true);
			int saida = 0;
	        try {
	        
	        // Both text files are resolved against the current working directory.
	        String urlv = verificaURL("url_pje_office.txt");
	         
	        FileDownload.download(urlv);
	    	
	        String executar = verificaURL("comando_instalar_pje_office.txt");
	         
	        // Runtime.exec(String) splits the command on whitespace into program and arguments.
	        Runtime.getRuntime().exec(executar);
		
		} catch (Exception ex) {
            System.err.printf("Erro na atualização do arquivo: %s.\n",
                    ex.getMessage());
                	JOptionPane.showMessageDialog(janela,"Não foi possivel efetuar o download ou instalação do PJe Office");
                	// The finally block still runs after this return, so the process exits with
                	// code 1.
                	saida = 1;
                	return;
                } finally {
                	janela.dispose();
                	System.exit(saida);
                }
	}
	
	
	/**
	 * Reads the registry value twice; the result has all double quotes removed and its first "PJe"
	 * lowercased, e.g. "\"C:\PJe\x.exe\"" becomes "C:\pje\x.exe".
	 */
	private static String localizacaoBrareVia() {
        if (RegQuery.getBrareViaBuild() != null) {
            return RegQuery.getBrareViaBuild().replaceAll("\"", "").replaceFirst("PJe", "pje");
        }
        return null;
    }
	
	/**
     * Identifica se o BrareVia está disponível na máquina corrente (é possível
     * acessar o ambiente de configuração).
     *
     * @return true se disponível, false caso contrário
     */
    private static boolean disponibilidadeBrareVia() {
        // Stays 0 when the request throws, e.g. connection refused, or when ImageIO.read finds no
        // readable image and returns null, making getWidth throw.
        int brareViaDisponivel = 0;
        try {
        	// Appending the current time in milliseconds makes each request URL different.
        	brareViaDisponivel = verificaBrareVia("http://localhost:8800/brareVia/?&u="+new Date().getTime());
		} catch (Exception e) {
		}
        
        // Only a width of exactly 1 counts as available; any other image width means false.
        if (brareViaDisponivel != 1) {
            return false;
        }
        return true;
    }
    
    /**
     * Shows a dialog with a link button and a checkbox; on OK it prints what getSelectedObjects
     * returns, which is the checkbox label when ticked and null otherwise.
     */
    private static void apresentaBrareVia() throws URISyntaxException {
        if (apresentaPerguntaBrareVia()) {

            JButton jbutton = getLinkButtonBrareVia();

            JCheckBox naoApresentaMensagemBrareVia =
               new JCheckBox("Não apresentar esta mensagem novamente.");

            final JComponent[] inputs = new JComponent[] {
                new JLabel("O BrareVia está instalado mas não está ativo."),
                jbutton, naoApresentaMensagemBrareVia
            };
            int result = JOptionPane.showConfirmDialog(null, inputs, "My custom dialog",
                    JOptionPane.PLAIN_MESSAGE);
            
            if (result == JOptionPane.OK_OPTION) {
             
            	Object r[] = naoApresentaMensagemBrareVia.getSelectedObjects();
             
            	if (r != null) {
                 for (Object object : r) {
                     System.out.println(object.toString());
                 }
             }
            }
        }
    }
    
    /**
     * Always true, so apresentaBrareVia always shows its dialog.
     */
    private static boolean apresentaPerguntaBrareVia() {
        return true;
    }
    
    /**
     * Styles a button like a link whose tooltip shows the download URI and whose click opens it in
     * the browser.
     */
    private static JButton getLinkButtonBrareVia() throws URISyntaxException {

        JButton jbutton = new JButton();
        jbutton.setText("Para instalar o BrareVia, clique aqui.");
        jbutton.setHorizontalAlignment(SwingConstants.LEFT);
        jbutton.setBorderPainted(false);
        jbutton.setOpaque(false);
        jbutton.setBackground(Color.WHITE);
        jbutton.setToolTipText(getURIPJeOffice().toString());
        jbutton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // OpenUrlAction is an inner class, so it needs an enclosing BrareVia instance.
        jbutton.addActionListener((new BrareVia()).new OpenUrlAction());
        return jbutton;
    }
    
    static URI getURIPJeOffice() throws URISyntaxException {

        URI uri = new URI("http://ftp.cnj.jus.br/pje/programs/pje-office/BrareVia.exe");
        return uri;
    }
    
    class OpenUrlAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
         BrareVia.open();
        }
    }
    /**
     * Does nothing when Desktop is unsupported; browse failures are only printed.
     */
    private static void open() {
        try {
         if (Desktop.isDesktopSupported()) {
             Desktop.getDesktop().browse(getURIPJeOffice());
         }
        } catch (IOException e) {
         e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /*#### Métodos de Verificação de Resposte HTTP do BrareVia ####*/
    private static int verificaBrareVia(String urlString) throws Exception {
        URL url = new URL(urlString);
        Image image = ImageIO.read(url);
        
        return image.getWidth(null);
    }
}
