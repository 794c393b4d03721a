/*
 * Holds one row of the msgs table as read by MessageOperations; time keeps the stored epoch
 * seconds as a string, and toString gives the sender id.
 */
package com.db;

public class Message {
private int id;
private String send;
private String recv;
private String content;
private String time;

public long getId() {
return id;
}

public void setId(int id) {
this.id = id;
}

public String getsend() {
return send;
}

public void setsend(String _send) {
this.send = _send;
}


public String getrecv() {
return recv;
}

public void setrecv(String _recv) {
this.recv = _recv;
}

public String getcontent() {
return content;
}

public void setcontent(String name) {
this.content = name;
}


public String gettime() {
	return time;
	}

public void settime(String stime) {
	this.time = stime;
	}

@Override
public String toString() {
return send;
}
}
