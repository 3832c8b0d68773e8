/*
 * Gives BaseArrayModel a fresh ContactItem as the element type of a contact list.
 */
package com.qihoo.lotterymate.privatechat.model;

import com.qihoo.lotterymate.server.model.BaseArrayModel;

public class ContactList extends BaseArrayModel<ContactItem> {
    @Override
    public ContactItem getItemType() {
        return new ContactItem();
    }
}
