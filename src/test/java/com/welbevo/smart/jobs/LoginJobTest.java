package com.welbevo.smart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welbevo.smart.App;
import com.welbevo.smart.AppTestCase;
import com.welbevo.smart.bean.common.LoginResponseBean;
import com.welbevo.smart.bean.common.UserBean;
import com.welbevo.smart.db.ObjectDao;

import org.junit.Test;

public class LoginJobTest extends AppTestCase {

    @Test
    public void phoneLoginSavesTokenAndUserAndOpensMain() {
        logIn();
        LoginResponseBean.AccessBean access = ObjectDao.getInstance().findByRowId("1", LoginResponseBean.AccessBean.class);
        assertNotNull(access);
        assertTrue(App.authToken.endsWith(access.access_token));
        UserBean.UserInfo user = ObjectDao.getInstance().findByRowId("1", UserBean.UserInfo.class);
        assertEquals(1001, user.userId);
        assertEquals("小明", user.nickName);
    }
}
