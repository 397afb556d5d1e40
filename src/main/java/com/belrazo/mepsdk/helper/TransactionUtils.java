/*
 * Sorts and summarizes binder transactions: filtering them in place by conditions, splitting them
 * into completed, own type 10 and other groups, and tallying pending actions and badges. Also
 * opens a transaction's details screen and finds the current user's open step.
 */
package com.belrazo.mepsdk.helper;

import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.BaseTransaction;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.binder.ui.vo.BinderTransactionVO;
import com.belrazo.mepsdk.dashboard.DashboardSummary;
import com.belrazo.mepsdk.transaction.details.TransactionDetailsFragment;
import com.belrazo.mepsdk.transaction.filter.FilterCondition;
import com.belrazo.mepsdk.transaction.filter.TransactionMatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

public class TransactionUtils {
    /**
     * Removes in place every transaction the matcher rejects, so origin must support iterator
     * removal. A null or empty candidate list leaves origin untouched.
     */
    public static void filterByCandidates(Collection<BinderTransaction> origin,
                                          List<FilterCondition> candidates) {
        if (candidates == null || candidates.size() <= 0) {
            return;
        }
        TransactionMatcher selector = new TransactionMatcher(candidates);
        Iterator<BinderTransaction> itor = origin.iterator();
        while (itor.hasNext()) {
            BinderTransaction trans = itor.next();
            if (!selector.matches(trans)) {
                itor.remove();
            }
        }
    }

    /**
     * Appends to the three output collections without clearing them and leaves origin unchanged.
     * Completion is checked first, so a completed meet created by me goes to finished, not
     * myMeets.
     */
    public static void splitTransactions(Collection<BinderTransaction> origin,
                                         Collection<BinderTransaction> myMeets, Collection<BinderTransaction> others,
                                         Collection<BinderTransaction> finished) {
        // split to sub groups
        Iterator<BinderTransaction> itor = origin.iterator();
        while (itor.hasNext()) {
            BinderTransaction trans = itor.next();
            if (trans.isCompleted()) {
                finished.add(trans);
                continue;
            }
            if (trans.isCreatedByMe()
                    && trans.getType() == 10) {
                myMeets.add(trans);
            } else {
                others.add(trans);
            }
        }
    }

    /**
     * Groups each transaction by the same rule as splitTransactions. An own type 10 transaction
     * adds 1 to endedCount when it is pending my action and adds its badges to upcomingCount. Any
     * other open transaction adds 1 to totalCount when pending and adds its badges to
     * ongoingCount. Example: one completed, one own type 10 pending with badge 2, and one other
     * not pending with badge 1 add 1 to endedCount, 2 to upcomingCount, 0 to totalCount and 1 to
     * ongoingCount.
     */
    public static DashboardSummary buildDashboard(Collection<BinderTransaction> transactions) {
        DashboardSummary summary = new DashboardSummary();

        List<BinderTransaction> meets = new ArrayList<BinderTransaction>();
        List<BinderTransaction> others = new ArrayList<BinderTransaction>();
        List<BinderTransaction> finished = new ArrayList<BinderTransaction>();
        List<BinderTransaction> pendingMyApproval = new ArrayList<BinderTransaction>();
        for (BinderTransaction trans : transactions) {
            if (trans.isCompleted()) {
                finished.add(trans);
            } else if (trans.isCreatedByMe()
                    && trans.getType() == 10) {
                meets.add(trans);
                if (trans.isPendingMyAction() && !trans.isCompleted()) {
                    summary.endedCount ++;
                }
                summary.upcomingCount += trans.getBadgeCount();
            } else {
                others.add(trans);
                if (trans.isPendingMyAction() && !trans.isCompleted()) {
                    summary.totalCount ++;
                }
                summary.ongoingCount += trans.getBadgeCount();
            }

            if (trans.isPendingMyAction() && !trans.isCompleted()) {
                pendingMyApproval.add(trans);
            }
        }
        // upcomingMeets is a copy of every input transaction, completed ones included.
        // ongoingMeets and endedMeets take the open own type 10 list and the open other list.
        summary.upcomingMeets = new ArrayList<>(transactions);
        summary.ongoingMeets = meets;
        summary.endedMeets = others;
        return summary;
    }

    public static void openTransactionDetail(Context context, final BinderTransaction trans) {
        BinderTransactionVO trans_vo = new BinderTransactionVO();
        trans_vo.setTransaction(trans);

        Bundle args = new Bundle();
        // The transaction travels to the details screen wrapped in a BinderTransactionVO under the
        // key BinderTransactionVO.
        args.putParcelable("BinderTransactionVO", Parcels.wrap(trans_vo));

        // opens TransactionDetailsFragment
        ToastUtils.startFragment(context,
                ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST),
                TransactionDetailsFragment.class.getName(), args, TransactionDetailsFragment.TAG);
    }

    /**
     * Returns null for any type other than 10. Otherwise it walks the steps in list order,
     * skipping completed ones and, for workflow type 100, guest steps. The first open step sets
     * the order to match, and the first step at that order assigned to me is returned. Reaching a
     * higher order returns null. Example: orders 1 done, 2 someone else, 2 me, 3 me give the
     * second order-2 step; orders 2 someone else, 3 me give null.
     */
    public static final BaseTransaction.Step findMyAssignment(BinderTransaction transaction) {
        if (transaction.getType() != 10) {
            return null;
        }
        Integer priority = null;
        List<BaseTransaction.Step> steps = transaction.getSteps();
        for (BaseTransaction.Step step : steps) {
            if (transaction.getWorkflowType() == 100 && step.isAssignedToGuest()) {
                continue;
            }
            if (step.isCompleted()) {
                continue;
            }

            int temp = step.getOrder();
            if (priority == null) {
                priority = temp;
            } else {
                if (temp > priority) {
                    return null;
                }
            }

            BaseMember assignee = step.getAssignee();
            if (assignee != null && assignee.isMyself()) {
                return step;
            }
        }
        return null;
    }
}
