/*
 * Forwards TCP connections from a local port to a fixed remote host and port. The constructor
 * picks one of two modes. One is a ThreadedServer on an ephemeral port of the local host address,
 * whose handleConnection passes each accepted socket to proxyConnection. The other is a loopback
 * ServerSocket whose daemon acceptor thread proxies a single connection and then closes the
 * listener. proxyConnection connects to the remote end, copies client-to-server on a helper thread
 * and server-to-client on the calling thread, then joins and closes both sockets. In one-shot mode
 * callers must call stop, which waits for the acceptor, before getOneShotException gives the
 * recorded failure.
 */
package com.ralreza.util;

import com.ralreza.server.listener.http.StreamCopier;
import com.ralreza.server.logging.Log;
import com.ralreza.server.logging.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;

import org.mortbay.util.ThreadedServer;

public class SocketProxy
{
	/**
	 * Target endpoint, read by proxyConnection on whichever thread handles the connection.
	 */
	String host;
	int port;
	/**
	 * Used as the accept timeout of the one-shot listener, the read timeout of the remote socket
	 * and the ThreadedServer idle limit.
	 */
	private final int soTimeout;
	/**
	 * Limits only the connect call to host:port in proxyConnection.
	 */
	private final int timeout;
	private ThreadedServer threadedServer;
	ServerSocket serverSocket;
	private Thread acceptorThread;
	/**
	 * Set by the acceptor thread to the accept failure or to proxyConnection's result, which is
	 * null when both copy directions finished without error.
	 */
	IOException oneShotException;
	/**
	 * Set only by the one-shot branch of stop, once the acceptor has been joined.
	 */
	private boolean stopped = false;
	/**
	 * One static copier is shared by every proxy instance and every transfer thread.
	 */
	final static StreamCopier streamCopier = new StreamCopier();
	final static Log log = LogFactory.getInstance().getUtilLogger();


	/**
	 * 
	 * @param host     remote host to proxy to
	 * @param port     remote port to proxy to
	 * @param timeout  time to wait for connection to host:port
	 * @param soTimeout idle timeout for client
	 * @param oneShot  if true, use one-shot server, otherwise, use threadedServer
	 * @throws Exception if the server cannot be started
	 */
	public SocketProxy(String host, int port, int timeout, int soTimeout, boolean oneShot) throws Exception
	{
		this.host = host;
		this.port = port;
		this.soTimeout = soTimeout;
		this.timeout = timeout;

		if(oneShot)
		{
			startOneShot();
		}
		else
		{
			startThreadedServer();
		}
	}

	private void startThreadedServer() throws Exception
	{
		// Port 0 asks for an ephemeral port; getLocalPort reports the one actually chosen.
		threadedServer = new ThreadedServer(InetAddress.getLocalHost(), 0)
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected void handleConnection(Socket socket)
			{
				proxyConnection(socket);
			}
		};

		threadedServer.setMaxIdleTimeMs(soTimeout);
		threadedServer.start();
	}

	private void startOneShot() throws IOException
	{
		// Binding to loopback with port 0 accepts only local clients on an ephemeral port.
		InetSocketAddress addr = new InetSocketAddress("127.0.0.1", 0);
		serverSocket = new ServerSocket();
		serverSocket.bind(addr);
		// If no client connects within soTimeout ms, accept throws an IOException, which is logged
		// and recorded below; main uses 2000 ms.
		serverSocket.setSoTimeout(soTimeout);
		
		// The thread accepts and proxies a single connection, then closes the server socket.
		acceptorThread = new Thread("SocketProxy One-Shot Acceptor Thread")
		{
			@Override
            public void run()
			{
				try
				{
					final Socket socket = serverSocket.accept();
					oneShotException = proxyConnection(socket);
				}
				catch(IOException ioe)
				{
					log.error("SOCPROX_ACCEPT_FAILED", new Object[]{host, Integer.toString(port)}, ioe);
					oneShotException = ioe;
				}
				finally
				{
					try
					{
						// Closing in finally frees the port whether accept succeeded or failed, so
						// a second client is never accepted.
						serverSocket.close();
					}
					catch(IOException ioe)
					{
						// nothing to do
					}
				}
			}
		};
		
		// Daemon, so an acceptor still waiting does not keep the JVM alive.
		acceptorThread.setDaemon(true);
		acceptorThread.start();
	}

	public int getLocalPort()
	{
		// A non-null threadedServer marks threaded mode; otherwise the one-shot listener's bound
		// port is returned.
		if(threadedServer != null)
		{
			return threadedServer.getPort();
		}
		return ((InetSocketAddress) serverSocket.getLocalSocketAddress()).getPort();
	}
	
	public synchronized IOException getOneShotException()
	{
		// Requires stop first so the acceptor thread has finished writing oneShotException before
		// it is read.
		if(!stopped)
			throw new RuntimeException("Must call stop() first");
		return oneShotException;
	}
	
	public void stop() throws InterruptedException
	{
		if(threadedServer != null)
		{
			threadedServer.stop();
		}
		else
		{
			synchronized(this)
			{
				// Blocks until the single connection is fully proxied or accept has timed out;
				// join also makes the acceptor's write of oneShotException visible here.
				acceptorThread.join();
				stopped = true;
			}
		}
	}

	IOException proxyConnection(Socket source)
	{
		log.debug("SOCPROX_HANDLING", 
				new Object[]{source.getInetAddress().getHostAddress(), 
				Integer.toString(source.getPort())});
		final Socket socket = new Socket();
		
		InputStream clientI;
		OutputStream clientO;
		InputStream serverI;
		OutputStream serverO;
		try
		{
			socket.setSoTimeout(soTimeout);
			// Connect failures and timeouts end here: both sockets are closed, no copy thread is
			// started and the exception is returned.
			socket.connect(new InetSocketAddress(host, port), timeout);
			clientI = source.getInputStream();
			clientO = source.getOutputStream();
			serverI = socket.getInputStream();
			serverO = socket.getOutputStream();
		}
		catch(IOException ioe)
		{
			log.error("SOCPROX_REMOTECONN_FAILED", new Object[]{host, Integer.toString(port)}, ioe);

			try
			{
				source.close();
			}
			catch(IOException e)
			{
				// ignore
			}

			try
			{
				socket.close();
			}
			catch(IOException e)
			{
				// ignore
			}

			return ioe;
		}
		
		// C->S
		class OutboundThread extends Thread
		{
			IOException failure;
			
			public OutboundThread()
			{
				setDaemon(true);
			}

			@Override
            public void run()
			{
				try
				{
					long cStoS = streamCopier.copy(clientI, serverO, false, true, null);
					source.shutdownInput();
					socket.shutdownOutput();
					log.info("SOCPROX_CLIENT_SERVER_COMPLETE", new Long(cStoS));
				}
				catch(IOException ioe)
				{
					log.warning("SOCPROX_CLIENT_SERVER_ERROR", ioe);
					failure = ioe;
				}
			}
		}
		
		OutboundThread clientToServer = new OutboundThread();
		clientToServer.setName("SocketProxy C->S Transfer Thread");
		clientToServer.start();
		
		// S->C
		try
		{
			// Server-to-client runs on the calling thread; when it ends, the sockets are
			// half-closed in the opposite direction.
			long sToC = streamCopier.copy(serverI, clientO, false, true, null);
			socket.shutdownInput();
			source.shutdownOutput();
			log.info("SOCPROX_SERVER_CLIENT_COMPLETE", new Long(sToC));

			// wait for the C->S transfer, then fully close both sockets
			try
			{
				// Waits for the outbound copy before closing, so closing the sockets does not cut
				// off data still flowing to the remote end.
				clientToServer.join();
			}
			catch(InterruptedException e)
			{
				// ignore
			}
			
			try
			{
				source.close();
			}
			catch(IOException e)
			{
				// ignore
			}

			try
			{
				socket.close();
			}
			catch(IOException e)
			{
				// ignore
			}
		}
		catch(IOException ioe)
		{
			log.warning("SOCPROX_SERVER_CLIENT_ERROR", ioe);
			
			// Closing the sockets before the join makes the outbound copy fail or end, so the join
			// can return.
			try
			{
				source.close();
			}
			catch(IOException e)
			{
				// ignore
			}

			try
			{
				socket.close();
			}
			catch(IOException e)
			{
				// ignore
			}
			
			try
			{
				clientToServer.join();
			}
			catch(InterruptedException e)
			{
				// ignore
			}
			
			return ioe;
		}
		
		// A server-to-client error takes priority; otherwise the outbound failure, read after the
		// join, is returned, and null means both directions succeeded.
		if(clientToServer.failure != null)
		{
			return clientToServer.failure;
		}

		return null;
	}

	/**
	 * main() provided simulates one-shot thread server.  
	 */
	public static void main(String args[])
    {
		LogFactory factory = LogFactory.getInstance();
		factory.setLevel(Level.FINEST);
		factory.configure();
		
		// Passed as oneShot, so this test runs the single-connection mode.
		final boolean appliance = true;
		SocketProxy sp = null;
		try
		{
			// Remote endpoint comes from system properties, with a 5000 ms connect timeout and a
			// 2000 ms idle timeout.
			sp = new SocketProxy(System.getProperty("security.socketproxy.host", "10.5.2.128"),
					Integer.getInteger("security.socketproxy.port", 81), 5000, 2000, appliance);
		}
		catch(Exception e)
		{
			log.error("could not create SocketProxy: ", e);
			System.exit(-1);
		}
		
		try
        {   
			ByteArrayOutputStream baos = new ByteArrayOutputStream((int)BinaryDataUnit.KILOBYTES.toBytes(1L));
			URLConnection urlConnection;
			urlConnection = new URL("http://127.0.0.1:" + sp.getLocalPort()).openConnection();
			// Asks the remote end to close after its response, so both copy directions reach
			// end-of-stream and the acceptor can finish.
			urlConnection.addRequestProperty("Connection", "close");
			InputStream is = urlConnection.getInputStream();
			streamCopier.copy(is, baos,false,true,null); 
			log.debug("Content from URL: " + new String(baos.toByteArray()));
			// stop must come before getOneShotException, which throws otherwise.
			sp.stop();

			IOException e = sp.getOneShotException();
			if(e != null)
				log.error("oneShotException: ", e);
        }
		catch(InterruptedException e){
			log.error("Main encountered exception: ", e);
			System.exit(-1);
		}
		catch (IOException e)
		{
			log.error("Main encountered exception: ", e);
            System.exit(-1);
		}
		
	}
}
