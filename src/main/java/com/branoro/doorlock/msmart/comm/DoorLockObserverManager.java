/*
 * Keeps one process-wide list of DoorLockObserver instances reached through getInstance. Each
 * notifyObserver call is forwarded to onDoorLockDisConnected on every registered observer, in
 * registration order.
 */
package com.branoro.doorlock.msmart.comm;

import com.branoro.doorlock.msmart.openapi.bean.DoorLockDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>观察者的管理类 使用的是单例模式</p>
 */
public class DoorLockObserverManager implements DoorLockObservable{

    /**
     * Duplicates are allowed, so an observer added twice is called twice per notification.
     */
    public List<DoorLockObserver> observers;

    public DoorLockObserverManager(){
        observers = new ArrayList<>();
    }

    /**
     * The holder class defers creating the shared instance until getInstance first touches it, and
     * class initialization makes that creation happen once.
     */
    public static class SingletonHolder{
        public static final DoorLockObserverManager instance = new DoorLockObserverManager();

        public static DoorLockObserverManager getInstance3(){
            return instance;
        }
    }

    public static DoorLockObserverManager getInstance(){
        return SingletonHolder.getInstance3();
    }

    @Override
    public void addObserver(DoorLockObserver observer) {
        observers.add(observer);
    }

    @Override
    public void deleteObserver(DoorLockObserver observer) {
        // remove(Object) drops only the first equal entry, and an observer that is not in the list
        // is ignored.
        if(observers.indexOf(observer) >= 0){
            observers.remove(observer);
        }
    }

    @Override
    public void notifyObserver(DoorLockDevice lockDevice) {
        for(int i = 0; i < observers.size(); i++){
            observers.get(i).onDoorLockDisConnected(lockDevice);
        }
    }
}
