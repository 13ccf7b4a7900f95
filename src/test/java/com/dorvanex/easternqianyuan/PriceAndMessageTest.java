/*
 * Plain JUnit checks, with no Android runtime, of App's static number helpers and MessageResult's
 * code-to-text table, pinning both exact results and the exception each bad input throws.
 */
package com.dorvanex.easternqianyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.dorvanex.easternqianyuan.appliction.App;
import com.dorvanex.easternqianyuan.util.MessageResult;

import org.junit.Test;

public class PriceAndMessageTest {

    @Test
    public void priceFormattingRoundsHalfUpToTwoPlaces() {
        // Results are fixed two-place strings: 12.3456 drops 0.0056, which rounds the last kept
        // digit up to 12.35, and "3" is padded to "3.00".
        assertEquals("12.35", App.getBigDecimal("12.3456"));
        assertEquals("3.00", App.getBigDecimal("3"));
        assertEquals("0.10", App.getdoubleBigDecimal(0.1));
        assertThrows(NumberFormatException.class, () -> App.getBigDecimal(null));
        assertThrows(NumberFormatException.class, () -> App.getBigDecimal("abc"));
    }

    @Test
    public void arithmeticAndItsErrors() throws Exception {
        assertEquals(3.75, App.add(1.5, 2.25), 0);
        assertEquals(3.25, App.sub(5.5, 2.25), 0);
        // A delta of 0 demands exact double equality, and plain double 1.1 * 3 gives
        // 3.3000000000000003, so this holds only if mul does not simply multiply doubles.
        assertEquals(3.3, App.mul("1.1", "3"), 0);
        assertThrows(NumberFormatException.class, () -> App.mul("x", "3"));
        assertEquals(3.33, App.div(10, 3, 2), 0);
        assertEquals(0.67, App.div(2, 3, 2), 0);
        assertThrows(IllegalAccessException.class, () -> App.div(1, 2, -1));
        assertThrows(ArithmeticException.class, () -> App.div(1, 0, 2));
    }

    @Test
    public void requestMessagesByCode() {
        assertEquals("操作成功", MessageResult.RequestMessage(1));
        assertEquals("添加评论成功", MessageResult.RequestMessage(39));
        assertEquals("添加评论信息不完整", MessageResult.RequestMessage(40));
        // Codes 40 and 50 share one text, and 57 and -1 share the same fallback text.
        assertEquals("添加评论信息不完整", MessageResult.RequestMessage(50));
        assertEquals("删除评论成功", MessageResult.RequestMessage(41));
        assertEquals("系统错误", MessageResult.RequestMessage(57));
        assertEquals("系统错误", MessageResult.RequestMessage(-1));
    }
}
