/*
 * Checks that JsonUtils.bindData builds a MyOrderModel from JSON, with the fields of the nested
 * orderDetailInfo object read back through getters on the order model itself.
 */
package com.sh.masterstation.ticket.util;

import static org.junit.Assert.assertEquals;

import com.sh.masterstation.ticket.model.MyOrderModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectMapperTest {

    /** Keys reach the setters (a nested object as its JSON text); unknown keys are ignored. */
    @Test
    public void bindDataCallsSettersWithNestedJson() {
        MyOrderModel m = JsonUtils.bindData("{\"ticketOrderId\":\"T9\",\"bizCode\":\"success\","
                + "\"orderDetailInfo\":{\"fromStation\":\"上海\",\"toStation\":\"南京\",\"checkIn\":\"Y\"}}",
                MyOrderModel.class);
        assertEquals("T9", m.getTicketOrderId());
        assertEquals("上海", m.getFromStation());
        assertEquals("南京", m.getToStation());
        assertEquals("Y", m.getCheckIn());
    }
}
