/*
 * Accepts a POST body and buffers it fully. It echoes the body to standard output as ASCII, then
 * sends the raw bytes to the host's default printer and lets the print service sense the format.
 * Outcomes are reported through the HTTP status plus custom status_code and status_text headers.
 * GET is refused.
 */
package api;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

public class PrintServlet extends HttpServlet {

	@Override
	protected void doPost(
	        HttpServletRequest req, 
	        HttpServletResponse resp) 
	        throws ServletException, IOException {

	    byte[] bytes=null; 
	    InputStream is=null;
	    ByteArrayOutputStream baos=new ByteArrayOutputStream();

	    try{
	        is = req.getInputStream();
	        bytes = new byte[1024];
	        // Copies the body in 1024-byte chunks until read returns -1. Only the i bytes actually
	        // read are written, so a short final chunk adds no stale data.
	        for(int i = 0;(i=is.read(bytes))!=-1;){
	            baos.write(bytes,0,i);
	        }
	        bytes=baos.toByteArray();
	    }
	    catch(Throwable e){
	        resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	        e.printStackTrace();
	        e.printStackTrace(resp.getWriter());
	        return;
	    }
	    finally{
	        try{baos.close();}catch(Throwable e){}
	        // is stays null if getInputStream threw, and the empty catch absorbs the resulting
	        // exception.
	        try{is.close();}catch(Throwable e){}
	    }
	    
	    // An empty body answers 204 and skips printing, so no blank job is queued.
	    if(bytes.length==0){
	        resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
	        resp.setHeader("status_code", "" + HttpServletResponse.SC_NO_CONTENT);
	        resp.setHeader("status_text","NO_CONTENT");
	        return;                 
	    }
	    
	    
	    System.out.println("");
	    System.out.println("== CONTENT ==");
	    System.out.println(new String(bytes,StandardCharsets.US_ASCII));
	    
	    // Null means the host has no default printer, and the request then fails with 500.
	    PrintService ps = PrintServiceLookup.lookupDefaultPrintService();
	    if(ps==null){
	        resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	        resp.setHeader("status_code", "" + HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	        resp.setHeader("status_text","No default printer");
	        return;
	    }
	    DocPrintJob job = ps.createPrintJob();
	    // AUTOSENSE leaves format detection to the print service, and the null attribute set
	    // requests no job options.
	    SimpleDoc doc = new SimpleDoc(bytes,DocFlavor.BYTE_ARRAY.AUTOSENSE,null);

	    try {
	        job.print(doc, null);
	    } catch (PrintException e) {
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            resp.setHeader("status_code", "" + HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            resp.setHeader("status_text","Failed to print to " + ps );
            e.printStackTrace();
	    	e.printStackTrace(resp.getWriter());
	    }
	}

    @Override
    protected void doGet(
            HttpServletRequest req, 
            HttpServletResponse resp) 
            throws ServletException, IOException {
        // Only POST can print. GET answers 405 with the same header pair used in doPost.
        resp.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
        resp.setHeader("status_code", "" + HttpServletResponse.SC_METHOD_NOT_ALLOWED);
        resp.setHeader("status_text","METHOD_NOT_ALLOWED");
    }    
}
