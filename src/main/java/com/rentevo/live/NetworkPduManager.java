/*
 * Sends request PDUs to one game server over a single shared TCP socket and hands each reply back
 * to a listener on the main thread. At most one AsyncTask runs at a time, and it is recorded in
 * currentTask. If no socket is open, startTransaction first runs NetStart to connect, and later
 * requests wait in taskQueue. Each PduProcess serializes its PDU, frames it with encodePacket and
 * writes it, then blocks reading the reply header and body and decodes them back into the same
 * PDU. A finished task posts an empty message to handler, whose handleMessage starts the next
 * queued task or clears currentTask.
 */
package com.rentevo.live;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.LinkedList;

public class NetworkPduManager
{
	final String dbgNetTag = "[Network Process]";
	final String dbgPduTag = "[Pdu Process]";
	
	/**
	 * The host can be overridden through the live.server.host system property; the port is fixed.
	 */
	final String hostAddress = System.getProperty("live.server.host", "game-server.example");
	
	
	final int hostPort = 29900;
	
	final long pingDelay = 600000L;
	
	/**
	 * Read and written only through Logged and setLogged; release resets it to false.
	 */
	boolean isLogged;
	
	/**
	 * Gets one empty message after each finished task and uses it to start the next one; release
	 * sets it to null, after which finished transactions no longer advance the queue.
	 */
	protected Handler handler;
	protected Socket sock;
	
	/**
	 * Holds only PduProcess tasks, since the handler and NetStart cast whatever they remove;
	 * served first in, first out.
	 */
	LinkedList<AsyncTask> taskQueue;
	
	static final int stx = 2;
	static final int stxLength = 1;

	/**
	 * The first four bytes of a serialized PDU: only bytes 2 and 3, the command, are copied into
	 * the frame, and a buffer of exactly this length is sent with no body.
	 */
	static final int txLength = 4;

	static final int etx1 = 3;
	static final int etx2 = 3;
	static final int etx3 = 4;
	static final int etxLength = 3;

	
	/**
	 * Non-null while a connect or a transaction is in flight; startTransaction queues new work
	 * while it is set.
	 */
	AsyncTask currentTask ;
	
	boolean Logged() { return isLogged; }
	void setLogged(boolean isLog) { isLogged = isLog; }

	// Frame: stx, body length, command bytes, Base64 body, etx bytes
	private byte[] encodePacket(byte[] buf) throws IOException
	{
		byte[] resultBuf = null;
		
		// A four-byte buffer is a bodiless command, written as stx, a zero length, the two command
		// bytes and the three etx bytes, 8 bytes in all.
		if( buf.length == txLength )
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream(txLength+txLength);
			DataOutputStream dos = new DataOutputStream(baos);
			
			dos.writeByte(stx);
			dos.writeShort(0);
			dos.writeByte(buf[2]);
			dos.writeByte(buf[3]);			
			dos.writeByte(etx1);
			dos.writeByte(etx2);
			dos.writeByte(etx3);
			dos.flush();
			
			resultBuf = baos.toByteArray();
			baos.close();
		}
		else
		{
	
			// Everything after the first four bytes is the body, sent Base64-encoded; the length
			// field holds the encoded length, so a frame is 8 plus encodedLength bytes, e.g. a
			// 60-character encoding gives 68.
			byte[] bodyBuf = new byte[buf.length - txLength];
			System.arraycopy(buf, txLength, bodyBuf, 0, (buf.length - txLength));
			
			byte[] encodedBuf = RentevoLiveUtils.Base64encode(bodyBuf).getBytes();
			int encodedLength = encodedBuf.length;
			
	
			ByteArrayOutputStream baos = new ByteArrayOutputStream(txLength + txLength);
			DataOutputStream dos = new DataOutputStream(baos);
	
			dos.writeByte(stx);
			RentevoLiveUtils.writeShort(dos, encodedLength);
			dos.writeByte(buf[2]);
			dos.writeByte(buf[3]);
			dos.write(encodedBuf);
			dos.writeByte(etx1);
			dos.writeByte(etx2);
			dos.writeByte(etx3);
			dos.flush();
			
			resultBuf = baos.toByteArray();
			baos.close();
		}
		
		return resultBuf;
	}
	
	/**
	 * True only while a socket exists, has connected and has not been closed; a PduProcess failure
	 * closes the socket, so this turns false and the next transaction reconnects.
	 */
	public boolean isConnected()
	{
		if(sock == null)
			return false;
		
		return sock.isConnected() && !sock.isClosed();
	}
	
	public void startService(NetworkAdapter adapter)
	{
		NetStart connector = new NetStart();
		currentTask = connector;
		connector.execute(adapter);
	}

		
	public interface NetworkAdapter
	{
		public void onConnect();
		public void onError(IOException e);
		public void onClose();
	}

	/**
	 * onComplete gets the ack DecodeStream returned, or PDU.ACK_NETWORK_ERROR or PDU.ACK_ERROR on
	 * failure, together with the request PDU, which on success is filled from the reply.
	 */
	public interface PduListener
	{
		public void onComplete(int ack, PDU pdu);
	}
		
	/**
	 * One request/reply exchange on the shared socket; each transaction needs a new instance
	 * because an AsyncTask can execute only once.
	 */
	private class PduProcess extends AsyncTask<PduListener, Void, Integer>
	{
		private PDU pdu = null;
		protected PduListener listener;

		public PduProcess(PDU pdu, PduListener listener 
				)
		{
			this.pdu = pdu;
			this.listener = listener;
		}

		@Override
		protected Integer doInBackground(PduListener... params)
		{
			// The listener passed to execute replaces the one from the constructor;
			// startTransaction and the handler both pass that same listener.
			listener = params[0];
			int ack;

			try
			{	
				OutputStream output = sock.getOutputStream();
				
				byte[] buf = bytesFromPDU(pdu);
				// Command number for the log only, with byte 3 as the high part and byte 2 as the
				// low part.
				int tag = buf[3]<<8 | buf[2];
				
				Log.d(dbgPduTag, "*****************************");
				Log.d(dbgPduTag, "* PDU Send Command : "+tag);
				Log.d(dbgPduTag, "*****************************");
				
				Log.d(dbgPduTag, "* Original Buffer Length. = "+buf.length);
				
				buf = encodePacket(buf);
				Log.d(dbgPduTag, "* Encoded Buffer Length. = "+buf.length);
				output.write( buf );
				output.flush();		
				Log.d(dbgPduTag, "* Send Complete");
				
				
				
				InputStream input = sock.getInputStream();
				
				// the reads block until the reply has arrived, and fail when the connection ends
				DataInputStream headerInput = new DataInputStream(input);
				
				// The reply starts with a total length that includes the header, then a second
				// short that is read and discarded; e.g. a total of headerLength+20 leaves 20 body
				// bytes.
				short hlen = RentevoLiveUtils.readShort(headerInput);
				RentevoLiveUtils.readShort(headerInput);
				Log.d(dbgPduTag, "* Read Header Complete Total Length = "+hlen);
				
				// A length below the header size would give a negative body size, so it is treated
				// as a broken reply.
				if (hlen < PDU.headerLength)
					throw new IOException("Invalid packet length: " + hlen);
				
				hlen -= PDU.headerLength;
				
				byte[] retPacket = new byte[hlen];
				
				headerInput.readFully(retPacket);
				Log.d(dbgPduTag, "* Read Body Complete (Length "+retPacket.length);
				
				ByteArrayInputStream in = new ByteArrayInputStream(retPacket);
							
				// The reply body is decoded into the same PDU object that the listener later
				// receives.
				ack = pdu.DecodeStream(new DataInputStream(in));

				Log.d(dbgPduTag, "*****************************");
				Log.d(dbgPduTag, "* return Ack. = "+ack);
				Log.d(dbgPduTag, "*****************************");
				
			}
			catch(IOException e)
			{
				Log.d(dbgPduTag, "*****************************");
				Log.d(dbgPduTag, "* Error Occurs.");
				Log.d(dbgPduTag, "*****************************");
				e.printStackTrace();
				// the connection is out of step with its replies: closed, the next transaction connects again
				try { sock.close(); } catch (IOException closeError) { }
				// SocketTimeoutException is not a SocketException, so both are listed to map a
				// timeout and a socket failure to the network error code.
				if(e instanceof SocketException || e instanceof SocketTimeoutException)
				{
					ack = PDU.ACK_NETWORK_ERROR;
				}
				else
					ack = PDU.ACK_ERROR;
								
			}
			return ack;
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{	
			// The listener runs before the handler message is handled, so when it runs currentTask
			// still points at this task.
			if(listener != null)
				listener.onComplete(result, pdu);
			if(handler != null)
			{
				Message msg = handler.obtainMessage();			
				handler.sendMessage(msg);
			}
		}
	}	
	
	/**
	 * Opens the socket off the main thread and returns 0 or an error code. Back on the main thread
	 * it either notifies the adapter and lets the handler start the next queued transaction, or
	 * fails every queued transaction.
	 */
	private class NetStart extends AsyncTask<NetworkAdapter, Void, Integer>
	{
		private NetworkAdapter netAdapter = null;
		private IOException exception = null;
		
		@Override
		protected Integer doInBackground(NetworkAdapter... params)
		{
			try
			{
				netAdapter = params[0];
				sock = new Socket(hostAddress, hostPort);
				sock.setSendBufferSize(40960);
				sock.setReceiveBufferSize(40960);
				// a reply that has not come in 30 s (the login dialog's timeout) ends as -55
				sock.setSoTimeout(30000);
			}
			catch(IOException e)
			{
				System.out.println("+-------------------------------");
				System.out.println("|  NetStart Exception!!!!!");
				System.out.println("+-------------------------------");
				e.printStackTrace();
				exception = e;
				if(e instanceof SocketException || e instanceof SocketTimeoutException)
				{
					System.out.println("+-------------------------------");
					System.out.println("| ERROR		SocketTimeoutException ");
					System.out.println("+-------------------------------");
					return PDU.ACK_NETWORK_ERROR;
				}
				else
					return PDU.ACK_ERROR;
			}

			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{	

			if(netAdapter != null)
			{
				if(result < 0)
				{
					netAdapter.onError(exception);
					// the transactions queued for this connection get its error code
					while( !taskQueue.isEmpty() )
					{
						PduProcess task = (PduProcess)taskQueue.remove();
						if(task.listener != null)
							task.listener.onComplete(result, task.pdu);
					}
					// Clearing currentTask lets the next startTransaction try to connect again.
					currentTask = null;
				}
				else
				{
					netAdapter.onConnect();
					
					// The handler starts the first queued transaction, or only clears currentTask
					// if nothing was queued.
					Message msg = handler.obtainMessage();
					handler.sendMessage(msg);
				}
			}
			
		}		
	}

	/**
	 * Chooses one of three paths. With a task in flight, the new one is queued. With an open
	 * socket and nothing in flight, it runs now. With no socket, it is queued behind a NetStart
	 * whose no-op adapter leaves connect errors to the queued listeners.
	 */
	public void startTransaction( PDU pdu, PduListener listener )
	{
		PduProcess task = new PduProcess(pdu, listener
				);
		
		// while a connect or a transaction runs, the new one waits in the queue
		if( isConnected() || currentTask != null )
		{
			if(currentTask != null)
			{
				taskQueue.addLast(task);
			}
			else
			{
				currentTask = task;
				task.execute( listener );
			}
		}
		else
		{
			NetStart connector = new NetStart();
			currentTask = connector;
			taskQueue.addLast(task);
			connector.execute(new NetworkAdapter() {
				public void onConnect() {}
				public void onError(IOException e) {}
				public void onClose() {}
			});
		}
	}
	
	/**
	 * A cancelled AsyncTask does not run onPostExecute, so the handler is not called and nothing
	 * else starts; the socket is left as it is.
	 */
	public void cancelAndClear(){
	
		this.taskQueue.clear();
		
		if(this.currentTask != null){
		
			this.currentTask.cancel(true);
		}	
		
		this.currentTask = null;
	}
	
	/**
	 * Private so that shared() is the only way in. The Handler binds to the Looper of the thread
	 * that first calls shared(), and queued tasks are started from that thread.
	 */
	private NetworkPduManager()
	{
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				if( taskQueue.isEmpty() )
				{
					currentTask = null;
				}
				else
				{
					currentTask = taskQueue.remove();				
					((PduProcess)currentTask).execute( ((PduProcess)currentTask).listener );
				}
			}
		};
		
		taskQueue = new LinkedList<AsyncTask>();
	}
	
	protected void initialize( String host, int port ) throws IOException
	{
		sock = new Socket(host, port);
	}
	
	/**
	 * PDU.FillStream writes the full buffer, including the four leading bytes that encodePacket
	 * takes the command from.
	 */
	protected byte[] bytesFromPDU(PDU pdu) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(out);
		
		pdu.FillStream(dataOut);

		dataOut.flush();
		
		byte[] ret = out.toByteArray();
		
		out.close();
		
		return ret;
	}
	
	private static NetworkPduManager _instance = null;
	
	/**
	 * Created on the first call and kept until release().
	 */
	public static NetworkPduManager shared()
	{
		if(_instance == null)
			_instance = new NetworkPduManager();
		
		return _instance;
	}
	
	public static void release()
	{
		Log.d("[Login Result]", "**********************************");
		Log.d("[Login Result]", "* Network Release....");
		Log.d("[Login Result]", "**********************************");

		// Nulling handler before cancelling keeps a transaction that still completes from starting
		// another. With the socket closed and the instance dropped, the next shared() begins with
		// a fresh connection and queue.
		if(_instance!=null){
			_instance.setLogged(false);
			_instance.handler = null;
			_instance.cancelAndClear();
			
			if( _instance.sock != null && _instance.sock.isConnected()){
				try {
					_instance.sock.close();
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}
		}
		
		_instance = null;

		Log.d("[Login Result]", "**********************************");
		Log.d("[Login Result]", "* Network Release End...");
		Log.d("[Login Result]", "**********************************");
	}
}
