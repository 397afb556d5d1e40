/*
 * Declares lookups keyed by a binder id, each delivered through a Callback: a window of pages
 * chosen by offset, count and direction, and lists of tags, members and attachments. It also
 * declares a cleanup call.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.Tag;

import java.util.List;

public interface ResourceQuery extends BaseApi {
    void fetchPage(String binderId, int offset, int count, boolean forward, Callback<List<BinderPage>> callback);
    void fetchList(String bindderId, Callback<List<Tag>> callback);
    void cleanup();
    void fetchSummaries(String bindderId, Callback<List<Member>> callback);
    void fetchDetails(String bindderId, Callback<List<Attachment>> callback);
}
