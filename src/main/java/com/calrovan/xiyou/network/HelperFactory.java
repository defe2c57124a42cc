/*
 * Lazily created singleton that owns one ServerStub, made in its constructor; init only sets a
 * flag, once.
 */
package com.calrovan.xiyou.network;

public class HelperFactory {
	private static HelperFactory inst = null ; 
	private ServerStub stub = null ; 
	private boolean init =false;
	
	private HelperFactory(){
		stub = new ServerStub();
	}
	
	public static HelperFactory getInstance(){
		if(inst==null){
			inst = new HelperFactory();
		}
		return inst;
	}
	
	public void init(){
		if(!init){
			
			init =true;
		}
	}
	public ServerStub getServerStub(){
		return stub;
	}
}
