/*
 * Starts an embedded Jetty server on port 11111 with session support and mounts PrintServlet at
 * /api/print. It then blocks the main thread until the server stops.
 */
package api;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public final class MainClass {

	public static void main(String[] args) throws Exception{
		new MainClass().start();
	}
	
	int port=11111;
	String contextPath="/api/";
	void start() throws Exception{
		Server server = new Server(port);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath(contextPath);
		server.setHandler(context);

        System.out.println("registering servlet " + " " + contextPath + "print");
        context.addServlet(new ServletHolder(new PrintServlet()), "/print");
        System.out.println("starting @ Port " + port);
        server.start();
        System.out.println("joining  @ Port " + port);
        // join blocks until the server thread ends, so stop runs only after shutdown.
        server.join();
        System.out.println("stopping...");
        server.stop();
	}
}
