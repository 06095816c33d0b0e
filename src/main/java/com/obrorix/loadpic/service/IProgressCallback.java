/*
 * A hand-written Binder interface that lets a background service report progress and mode changes
 * to a bound activity across processes. Stub runs on the receiving side: it checks the descriptor
 * token, reads the arguments and calls the matching abstract method. Proxy runs on the calling
 * side: it writes the token and arguments into a Parcel and sends them as one-way transactions.
 * asInterface picks between the two. For an in-process binder it returns the local Stub; for any
 * other binder it wraps it in a Proxy. The write order in Proxy must match the read order in
 * onTransact.
 */
package com.obrorix.loadpic.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 백그라운드 서비스와 액티비티간 데이터 공유를 위한 콜백 인터페이스
 */
public interface IProgressCallback extends IInterface {
	abstract class Stub extends Binder implements IProgressCallback {

		/**
		 * Written as the interface token by Proxy and checked by enforceInterface in onTransact,
		 * so both sides must carry the identical string.
		 */
		private static final String DESCRIPTOR = "com.obrorix.loadpic.service.IProgressCallback";

		static final int TRANSACTION_progressChanged = 1;
		static final int TRANSACTION_modeChanged = 2;
		
		public Stub() {
			// Registering this object under DESCRIPTOR is what lets queryLocalInterface in
			// asInterface find it when caller and receiver share a process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IProgressCallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A non-null result means the binder lives in this process, so calls go straight to
			// the Stub without marshalling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IProgressCallback))) {
				return ((IProgressCallback) iin);
			}
			return new Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_progressChanged: {
				data.enforceInterface(DESCRIPTOR);
				// Reads one int, matching the single writeInt in Proxy.progressChanged.
				int Percentage =  data.readInt();
				this.progressChanged(Percentage);
				return true;
			}
			case TRANSACTION_modeChanged: {
				data.enforceInterface(DESCRIPTOR);
				// Reads an int and then a string, the same order Proxy.modeChanged writes them;
				// swapping either side would misread the parcel.
				int rest =  data.readInt();
				String albumTitle =  data.readString();
				this.modeChanged(rest,albumTitle);
				return true;
			}
			}
			// Unknown transaction codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IProgressCallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
			
			@Override
			public void progressChanged(int Percent)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(Percent);
					// FLAG_ONEWAY makes transact return without waiting for the receiver, which is
					// why no reply parcel is passed.
					mRemote.transact(Stub.TRANSACTION_progressChanged, _data, null, IBinder.FLAG_ONEWAY);
				}finally {
					// Recycling in finally returns the parcel to the pool even when transact
					// throws.
					_data.recycle();
				}
			}
			
			@Override
			public void modeChanged(int rest,String albumTitle)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(rest);
					_data.writeString(albumTitle);
					mRemote.transact(Stub.TRANSACTION_modeChanged, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}
	//진행상태값을 콜백처리하는 용도
	void progressChanged(int Percent) throws RemoteException;
	//모드 변경을 콜백처리하는 용도
	void modeChanged(int rest,String albumTitle) throws RemoteException;
	
}
