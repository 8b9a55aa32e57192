/*
 * Keeps the in-memory list of download tasks and answers state queries over it by matching
 * taskKey. Every method except the constructor and getTasks is synchronized on the manager, so
 * adds, removals and scans do not interleave; getTasks returns the list object itself, without
 * taking the lock. A task counts as unfinished while its state differs from RequestState_finish,
 * and a finished task counts as succeeded when checked is true and as failed otherwise.
 */
package cn.norvavio.qing.ui.transmission.download;

import cn.norvavio.qing.task.RequestState;

import java.util.ArrayList;
import java.util.Iterator;

//下载任务列表管理
public class DownloadManager {
	
	public DownloadManager(){
		tasks = new ArrayList();
	}
	
	public ArrayList getTasks(){
		return tasks;
	}
	
	/**
	 * The add is skipped while an unfinished task with the same key is listed; otherwise every
	 * finished entry with that key is dropped first, so the add leaves one entry for the key.
	 * Example: a finished A_b is replaced by a new A_b, while a waiting A_b keeps the new one out.
	 */
	public synchronized void addTask(DownloadTask2 task){
		if(!containsActiveTask(task.taskKey)){
			removeSameKey(task);
			tasks.add(task);
		}
	}
	
	public synchronized void removeSameKey(DownloadTask2 task){
		// Walks backwards so a removal does not shift the indexes still to be visited.
		for(int i=tasks.size()-1; i>=0; i--){
			DownloadTask2 existedTask = (DownloadTask2)tasks.get(i);
            if (task.taskKey.equals(existedTask.taskKey))
            {
                tasks.remove(existedTask);
            }
		}
	}
	
	//是否存在同键未完成的任务
	public synchronized boolean containsActiveTask(String taskKey){
		for(Iterator iterator = tasks.iterator(); iterator.hasNext();){
			DownloadTask2 task = (DownloadTask2)iterator.next();
			if(task.taskKey.equals(taskKey) && task.state != RequestState.RequestState_finish)
				return true;
		}
		
		return false;
	}
	
	//是否有未完成的任务
	public synchronized boolean hasUnfinishedTasks(){
		DownloadTask2 task;
		
		for(Iterator iterator = tasks.iterator(); iterator.hasNext();) {
			task = (DownloadTask2)iterator.next();
			if(task.state != RequestState.RequestState_finish)
				return true;
		}
		
		return false;
	}
	
	//查找任务
	public synchronized DownloadTask2 findTask(String taskKey){
		// The assert only fires when assertions are enabled; otherwise a null key matches nothing,
		// since String.equals(null) is false.
		assert(taskKey!=null);
		
		// Returns the first entry with the key, whether finished or not.
		for(Iterator iterator = tasks.iterator(); iterator.hasNext();){
			DownloadTask2 task = (DownloadTask2)iterator.next();
			if(task.taskKey.equals(taskKey))
				return task;
		}
		
		return null;
	}
	
	//寻找未完成的任务
	 public synchronized ArrayList getUnfinishedTasks() {
		 // A new list is built on each call, so the caller can change it without touching the
		 // manager's list; the task objects are shared.
		 ArrayList unfinished = new ArrayList();
		 for(Iterator iterator = tasks.iterator(); iterator.hasNext();){
			 DownloadTask2 task = (DownloadTask2)iterator.next();
			 if(task.state != RequestState.RequestState_finish) 
				 unfinished.add(task);
		 }
		 return unfinished;
	 }
	 
	 //删除任务
	 public synchronized void removeTask(DownloadTask2 task) {
		 tasks.remove(task);
	 }
	 
	 //清空任务
	 public synchronized void clearTasks() {
		 tasks.clear();
	 }
	 
	 public synchronized int countUnfinished() {
		 int totalTasks = 0;
		 DownloadTask2 task;
		 for(Iterator iterator = tasks.iterator(); iterator.hasNext();) {
			 task = (DownloadTask2)iterator.next();
			 if(task.state != RequestState.RequestState_finish)
				 totalTasks++;
		 }
		 
		 return totalTasks;
	 }
	 /**
	  * Unfinished, succeeded and failed split the list with no overlap, so the three counts add up
	  * to its size.
	  */
	 public synchronized int countSucceeded() {
		 int totalTasks = 0;
		 DownloadTask2 task;
		 for(Iterator iterator = tasks.iterator(); iterator.hasNext();) {
			 task = (DownloadTask2)iterator.next();
			 if(task.state == RequestState.RequestState_finish && task.checked)
				 totalTasks++;
		 }
		 
		 return totalTasks;
	 }
	 public synchronized int countFailed() {
		 int totalTasks = 0;
		 DownloadTask2 task;
		 for(Iterator iterator = tasks.iterator(); iterator.hasNext();) {
			 task = (DownloadTask2)iterator.next();
			 if(task.state == RequestState.RequestState_finish && !task.checked)
				 totalTasks++;
		 }
		 
		 return totalTasks;
	 }
	 
	 /**
	  * Raw list of DownloadTask2 entries; each method casts its elements back.
	  */
	 private ArrayList tasks;
}
