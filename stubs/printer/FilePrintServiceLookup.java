// Stand-in for a printer: the default print service writes each document's bytes to a new
// file in the folder named by the system property printer.dir; unset, there is none.
package printer;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;

public class FilePrintServiceLookup extends PrintServiceLookup {

	@Override
	public PrintService getDefaultPrintService() {
		return System.getProperty("printer.dir") == null ? null : (PrintService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {PrintService.class},
				(service, method, args) -> switch (method.getName()) {
					case "createPrintJob" -> createPrintJob();
					case "toString" -> "file printer in " + System.getProperty("printer.dir");
					// Every other PrintService method, getName and equals among them, throws here,
					// whereas a real print service answers them.
					default -> throw new UnsupportedOperationException(method.getName());
				});
	}

	DocPrintJob createPrintJob() {
		return (DocPrintJob) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DocPrintJob.class},
				(job, method, args) -> {
					if (!method.getName().equals("print")) {
						throw new UnsupportedOperationException(method.getName());
					}
					try {
						Path file = Files.createTempFile(Path.of(System.getProperty("printer.dir")), "print-", ".bin");
						Files.write(file, (byte[]) ((Doc) args[0]).getPrintData());
						return null;
					} catch (Exception e) {
						throw new PrintException(e);
					}
				});
	}

	@Override
	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) { return new PrintService[0]; }

	@Override
	public PrintService[] getPrintServices() { return new PrintService[0]; }

	@Override
	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) { return new MultiDocPrintService[0]; }
}
