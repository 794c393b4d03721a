package com.db;

/**
 * One row of chatlist: a chat partner with the message and unread counts. time holds Unix
 * seconds as a string.
 */
public class Chatlist {
private String id;
private String name;
private int count;
private int unread;
public String sex;
public String age;
public String photo;
private String time;

public String getId() {
return id;
}

public void setId(String id) {
this.id = id;
}

public String getName() {
return name;
}

public void setName(String name) {
this.name = name;
}

public int getcount() {
return count;
}

public void setcount(int count) {
this.count = count;
}

public void setunread(int unread) {
this.unread = unread;
}

public String getphoto() {
return photo;
}

public void settime(String stime) {
this.time = stime;
}
}
