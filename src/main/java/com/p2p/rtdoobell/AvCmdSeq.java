/*
 * Keeps a list of commands recorded under one sequence number, each with code, payload and send
 * time. Adding a command whose code and payload bytes match an existing entry refreshes that entry
 * instead of appending. Two sweeps split entries around a 10-second window: they drop matching
 * commands, report each code to the listener, and return the codes.
 */
package com.p2p.rtdoobell;

import com.jaldario.ppcs_api.NDT_API;
import com.p2p.util.DoorBellUtil;

import java.util.ArrayList;
import java.util.List;

public class AvCmdSeq {
	private int seq;
	private List<AVIOCMD> cmdList;
	private PPCSCmdListener cmdListener ;

	public AvCmdSeq(int seq, PPCSCmdListener cmdListener) {
		super();
		this.seq = seq;
		this.cmdListener = cmdListener;
		cmdList = new ArrayList<AVIOCMD>();
	}


	public int getSeq() {
		return seq;
	}

	public PPCSCmdListener getListener() {
		return cmdListener;
	}


	/**
	 * Returns the live list, so changes made by the caller change this tracker.
	 */
	public List<AVIOCMD> getAvIoCmds() {
		return cmdList;
	}


	/**
	 * A resend with the same code and equal content updates the send time and payload of the
	 * existing entry.
	 */
	public void addCMD(int cmdCode , byte[] cmdData){
		 long time = System.currentTimeMillis();
		 AVIOCMD ao = isExistCmd(cmdCode,cmdData);
		 if( ao != null ){
			 ao.cmdSendTime = time ;
			 ao.cmdData = cmdData ;
		 }else{
			 ao = new AVIOCMD();
			 ao.cmdCode = cmdCode ;
			 ao.cmdSendTime = time ;
			 ao.cmdData = cmdData ;
			 cmdList.add(ao);
		 }
	}

	/**
	 * Entries with a time of 0 or less are never swept, since both sweeps require cmdSendTime
	 * above zero.
	 */
	public void addCMD(int cmdCode , byte[] cmdData ,  long time){
		 AVIOCMD ao = isExistCmd(cmdCode,cmdData);
		 if( ao != null ){
			 ao.cmdSendTime = time ;
			 ao.cmdData = cmdData ;
		 }else{
			 ao = new AVIOCMD();
			 ao.cmdCode = cmdCode ;
			 ao.cmdSendTime = time ;
			 ao.cmdData = cmdData ;
			 cmdList.add(ao);
		 }
	}

	/**
	 * Removes only the first entry with this code, whatever its payload.
	 */
	public void removeCMD(int cmdCode){
		AVIOCMD ao = isExistCmd(cmdCode);
		if( ao != null ){
			cmdList.remove(ao);
		}
	}

	public void removeCMD(int cmdCode , byte[] cmdData  ){
		 AVIOCMD ao = isExistCmd(cmdCode,cmdData);
		 if( ao != null ){
			 cmdList.remove(ao);
		 }
	}

	/**
	 * Fails only commands sent less than 10 s ago; older ones are left for removeCMDTimeOut. For
	 * example, a command sent 3 s ago is removed and reported with the given error.
	 */
	public List<Integer> removeErrorOut(int error){
		long time = System.currentTimeMillis();
		List<Integer> error_code = new ArrayList<Integer>() ;
		// The index advances only when nothing was removed, because removal shifts the next entry
		// into slot i.
		for( int i=0; i<cmdList.size(); ){
			AVIOCMD ao = cmdList.get(i);
			if( ao.cmdSendTime > 0 && time - ao.cmdSendTime < 10000){
				cmdList.remove(ao);
				if( cmdListener != null ){
					cmdListener.ppcsCmdCallBcakFail(ao.cmdCode,error);
				}
				error_code.add(ao.cmdCode) ;
			}else{
				i++ ;
			}
		}

		return error_code ;
	}

	public List<Integer> removeCMDTimeOut(){
		long time = System.currentTimeMillis();
		List<Integer> outCMD = new ArrayList<Integer>() ;
		for( int i=0; i<cmdList.size(); ){
			AVIOCMD ao = cmdList.get(i);
			// This is the complement of removeErrorOut's window: a command sent 12 s ago is
			// removed here and reported with NDT_ERROR_TimeOut.
			if( ao.cmdSendTime > 0 && time - ao.cmdSendTime >= 10000){
				cmdList.remove(ao);
				if( cmdListener != null ){
					cmdListener.ppcsCmdCallBcakFail(ao.cmdCode,NDT_API.NDT_ERROR_TimeOut);
				}
				outCMD.add(ao.cmdCode) ;
			}else{
				i++ ;
			}
		}
		return outCMD ;
	}


	public AVIOCMD isExistCmd(int cmdCode , byte[] cmdData ){
		for( int i=0; i<cmdList.size(); i++ ){
			AVIOCMD ao = cmdList.get(i);
			// Two null payloads match; otherwise payloads are compared as hex text, ignoring case.
			if( ao.cmdCode == cmdCode && ((cmdData == null && ao.cmdData == null) || (cmdData != null && ao.cmdData != null && DoorBellUtil.byteArrayToHexString2(ao.cmdData).equalsIgnoreCase(DoorBellUtil.byteArrayToHexString2(cmdData))))){
				return ao ;
			}
		}
		return null ;
	}

	public AVIOCMD isExistCmd(int cmdCode   ){
		for( int i=0; i<cmdList.size(); i++ ){
			AVIOCMD ao = cmdList.get(i);
			if( ao.cmdCode == cmdCode ){
				return ao ;
			}
		}
		return null ;
	}



	/**
	 * A non-static inner class, so each instance is tied to an enclosing AvCmdSeq.
	 */
	public class AVIOCMD{
		public int cmdCode ;
		public byte[] cmdData ;
		public long cmdSendTime ;
	}
}
