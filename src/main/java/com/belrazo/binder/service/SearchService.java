package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.ChatMessage;

import java.util.List;

public interface SearchService extends BaseApi {

    public interface SearchCallback {
        void onError(int i, String str);

        /**
         * The final argument is the keyword the search was run with. This lets a result be matched
         * to its query.
         */
        void onSearchResults(List<ChatMessage> list, List<Attachment> list2, List<BinderFile> list3, List<BinderTodo> list4, String str);
    }

    <T extends BaseEntity> void searchContent(String str, T t, SearchCallback searchCallback);
}
