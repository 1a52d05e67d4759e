package com.branoro.doorlock.msmart.business.callback;

import com.branoro.doorlock.msmart.openapi.bean.DoorLockUnlockRecord;

import java.util.List;

/**
 * @Title: QueryUnlockRecordCallback
 * @Description: 描述：查询开锁记录
 */
public interface QueryUnlockRecordCallback extends BaseCallback {
    /**
     * 查询开锁记录回调
     *
     * @param unlockRecordList
     */
    void onSuccess(List<DoorLockUnlockRecord> unlockRecordList);
}
