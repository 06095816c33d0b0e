/*
 * Defines the binder contract between the queue screens and DownloadService, with a Stub and Proxy
 * in the shape AIDL produces. A client calls asInterface on the binder it got from bindService. In
 * another process it gets a Proxy, which writes each call into a Parcel as the interface token
 * plus one int, callback binder or FileData argument, and sends it under its transaction code. The
 * Stub on the service side checks the token, reads the argument back in the same order and calls
 * the matching method. It replies with only an exception header for void calls, and with the list
 * or index for the two getters.
 */
package com.obrorix.loadpic.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.obrorix.loadpic.sns.data.FileData;

import java.util.List;

/**
 * DownloadService의 큐를 액티비티에서 다루기 위한 바인드 인터페이스
 */
public interface iServiceBind extends IInterface {
	/**
	 * Service side: transactions are unpacked here and passed to the service's methods.
	 */
	abstract class Stub extends Binder implements iServiceBind {

		private static final String DESCRIPTOR = "com.obrorix.loadpic.service.iServiceBind";

		/**
		 * Codes run from 1 to 10 with no gaps, and onTransact relies on that to pass any code
		 * outside the range to Binder. A new method needs the next number and an updated range
		 * check.
		 */
		static final int TRANSACTION_registerCallback = 1;
		static final int TRANSACTION_unregisterCallback = 2;
		static final int TRANSACTION_addFile = 3;
		static final int TRANSACTION_clear = 4;
		static final int TRANSACTION_deleteFile = 5;
		static final int TRANSACTION_cancel = 6;
		static final int TRANSACTION_retry = 7;
		static final int TRANSACTION_getProcessQueue = 8;
		static final int TRANSACTION_stop = 9;
		static final int TRANSACTION_getCurrentIndex = 10;

		/**
		 * attachInterface lets queryLocalInterface find this object, which is how asInterface
		 * skips the Proxy within one process.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * In the same process this returns the service's object itself, otherwise a Proxy; a null
		 * binder gives null.
		 */
		public static iServiceBind asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof iServiceBind) {
				return (iServiceBind) iin;
			}
			return new Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// INTERFACE_TRANSACTION asks for the descriptor and carries no token, so it is
			// answered before enforceInterface.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			if (code < TRANSACTION_registerCallback || code > TRANSACTION_getCurrentIndex) {
				return super.onTransact(code, data, reply, flags);
			}
			// Throws SecurityException when the caller's token names a different interface.
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_registerCallback:
				this.registerCallback(IProgressCallback.Stub.asInterface(data.readStrongBinder()));
				break;
			case TRANSACTION_unregisterCallback:
				this.unregisterCallback(IProgressCallback.Stub.asInterface(data.readStrongBinder()));
				break;
			case TRANSACTION_addFile:
				// The leading int says whether a FileData follows: 0 stands for null, and
				// Proxy.call writes 1.
				this.addFile(data.readInt() != 0 ? FileData.CREATOR.createFromParcel(data) : null);
				break;
			case TRANSACTION_clear:
				this.clear();
				break;
			case TRANSACTION_deleteFile:
				this.deleteFile(data.readInt());
				break;
			case TRANSACTION_cancel:
				this.cancel(data.readInt());
				break;
			case TRANSACTION_retry:
				this.retry(data.readInt());
				break;
			// writeList writes each FileData as a Parcelable, and the Proxy reads them back with
			// FileData's class loader.
			case TRANSACTION_getProcessQueue:
				List queue = this.getProcessQueue();
				reply.writeNoException();
				reply.writeList(queue);
				return true;
			case TRANSACTION_stop:
				this.stop(data.readInt());
				break;
			case TRANSACTION_getCurrentIndex:
				int index = this.getCurrentIndex();
				reply.writeNoException();
				reply.writeInt(index);
				return true;
			}
			// Void calls answer with an empty exception header, which readException in Proxy.call
			// consumes.
			reply.writeNoException();
			return true;
		}

		private static class Proxy implements iServiceBind {
			/**
			 * The remote binder that every call goes through.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Sends one transaction with its one argument after the interface token; the reply is
			 * returned read past its exception header, for the caller to read and recycle.
			 */
			private Parcel call(int code, Object arg) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Only one argument is written per call. A null arg writes nothing after the
					// token, which is what clear, getProcessQueue and getCurrentIndex expect.
					if (arg instanceof Integer) {
						_data.writeInt((Integer) arg);
					} else if (arg instanceof IProgressCallback) {
						_data.writeStrongBinder(((IProgressCallback) arg).asBinder());
					} else if (arg instanceof FileData) {
						_data.writeInt(1);
						((FileData) arg).writeToParcel(_data, 0);
					}
					// transact with flags 0 blocks until the service has replied.
					mRemote.transact(code, _data, _reply, 0);
					// Rethrows any exception the service wrote into the reply, before the caller
					// reads a result.
					_reply.readException();
					// _reply is not recycled here because the getters still read from it.
					return _reply;
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void registerCallback(IProgressCallback cb) throws RemoteException {
				call(Stub.TRANSACTION_registerCallback, cb).recycle();
			}

			@Override
			public void unregisterCallback(IProgressCallback cb) throws RemoteException {
				call(Stub.TRANSACTION_unregisterCallback, cb).recycle();
			}

			@Override
			public void addFile(FileData file) throws RemoteException {
				// A null file is refused before any transaction, so the Stub's 0 marker for null
				// is never sent from here.
				if (file == null) {
					throw new NullPointerException("file");
				}
				call(Stub.TRANSACTION_addFile, file).recycle();
			}

			@Override
			public void clear() throws RemoteException {
				call(Stub.TRANSACTION_clear, null).recycle();
			}

			@Override
			public void deleteFile(int index) throws RemoteException {
				call(Stub.TRANSACTION_deleteFile, index).recycle();
			}

			@Override
			public void cancel(int index) throws RemoteException {
				call(Stub.TRANSACTION_cancel, index).recycle();
			}

			@Override
			public void retry(int index) throws RemoteException {
				call(Stub.TRANSACTION_retry, index).recycle();
			}

			@Override
			public List getProcessQueue() throws RemoteException {
				Parcel _reply = call(Stub.TRANSACTION_getProcessQueue, null);
				try {
					// readArrayList returns an ArrayList, which DownloadListActivity casts to
					// ArrayList<FileData>.
					return _reply.readArrayList(FileData.class.getClassLoader());
				} finally {
					_reply.recycle();
				}
			}

			@Override
			public void stop(int index) throws RemoteException {
				call(Stub.TRANSACTION_stop, index).recycle();
			}

			@Override
			public int getCurrentIndex() throws RemoteException {
				Parcel _reply = call(Stub.TRANSACTION_getCurrentIndex, null);
				try {
					return _reply.readInt();
				} finally {
					_reply.recycle();
				}
			}
		}
	}

	void registerCallback(IProgressCallback cb) throws RemoteException;

	void unregisterCallback(IProgressCallback cb) throws RemoteException;

	void addFile(FileData file) throws RemoteException;

	void clear() throws RemoteException;

	void deleteFile(int index) throws RemoteException;

	void cancel(int index) throws RemoteException;

	void retry(int index) throws RemoteException;

	List getProcessQueue() throws RemoteException;

	void stop(int index) throws RemoteException;

	int getCurrentIndex() throws RemoteException;
}
