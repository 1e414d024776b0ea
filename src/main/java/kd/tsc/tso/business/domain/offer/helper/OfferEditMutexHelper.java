/*
 * Keeps an edit lock for each Offer as a record that ties the Offer to one user. requireMutex is
 * called before editing and releaseMutex afterwards, and checkOfferIsEditing reports who holds
 * locks on a set of Offers. A lock lasts until it is released, because nothing here expires it.
 */
package kd.tsc.tso.business.domain.offer.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferEditMultiLangConstants;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * Offer的编辑锁(tso_offereditmutex)：同一时间只有一个用户能编辑一条Offer
 */
public final class OfferEditMutexHelper {

    private static final HRBaseServiceHelper MUTEX_HELPER = new HRBaseServiceHelper("tso_offereditmutex");

    private OfferEditMutexHelper() {
    }

    /**
     * 为当前用户加锁，自己已持有时也算成功
     *
     * @param message 锁被他人持有时写入提示
     * @return 是否拿到锁
     */
    public static boolean requireMutex(Long offerId, StringBuilder message) {
        DynamicObject mutex = MUTEX_HELPER.queryOne(new QFilter("offer", "=", offerId).toArray());
        if (mutex != null) {
            // If the current user already holds the lock it counts as success, and no new record
            // is made.
            if (mutex.getLong("user.id") == TSCRequestContext.getUserId()) {
                return true;
            }
            // The message is appended, not replaced, so one builder can collect notes from several
            // calls.
            message.append(OfferEditMultiLangConstants.offerIsEditing(mutex.getString("user.name")));
            return false;
        }
        mutex = MUTEX_HELPER.generateEmptyDynamicObject();
        mutex.set("offer", offerId);
        // The user reference is loaded from the user entity by the current user's id.
        mutex.set("user", new HRBaseServiceHelper("bos_user").queryOne(TSCRequestContext.getUserId()));
        MUTEX_HELPER.saveOne(mutex);
        return true;
    }

    /**
     * 释放当前用户持有的锁
     */
    public static void releaseMutex(Long offerId) {
        // Deletes only rows that match both the Offer and the current user, so one user's call
        // never removes another user's lock.
        MUTEX_HELPER.deleteByFilter(new QFilter[]{new QFilter("offer", "=", offerId),
            new QFilter("user", "=", TSCRequestContext.getUserId())});
    }

    /**
     * Offer的编辑锁，没有人编辑时为空
     */
    public static DynamicObject[] checkOfferIsEditing(List<Long> offerIds) {
        // Loads only the user name. An empty array means no Offer in the list is locked.
        return MUTEX_HELPER.query("user.name", new QFilter("offer", "in", offerIds).toArray());
    }
}
