package com.rennovia.smallrichman.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * function:推送消息实体类。Gson 从消息列表（MSG_LIST 的 data）填充，MessageDao 存进数据库。
 * messageId 是服务器给的主键，所以 saveOrUpdate 按它替换已存的行。
 */
@Table(name = "Message")
public class Message {

    @Column(name = "messageId", isId = true, autoGen = false)
    public String messageId;
    @Column(name = "title")
    public String title;//标题
    /**
     * 毫秒数的字符串；列表按它倒序排列，显示时经 DateUtils.dateFormat3 格式化。
     */
    @Column(name = "createTime")
    public String createTime;
    /**
     * 1 未读，2 已读。
     */
    @Column(name = "status")
    public int status;
    /**
     * 接收人的手机号（即 SP 里的 "uid"），由服务器给出；MessageDao.getPersonData 按它筛选。
     */
    @Column(name = "mobilePhone")
    public String mobilePhone;

    /**
     * 同一 messageId 即同一条消息（contains/removeAll 用到）。
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Message)) return false;
        Message message = (Message) o;
        return messageId != null ? messageId.equals(message.messageId) : message.messageId == null;
    }

    @Override
    public int hashCode() {
        return messageId != null ? messageId.hashCode() : 0;
    }
}
