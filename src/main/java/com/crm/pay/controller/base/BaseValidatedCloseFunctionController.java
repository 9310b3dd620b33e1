/*
 * Asks remote services whether a function is closed for given accounts and turns any refusal into
 * a ServiceException. Each combined check calls the activity service first and then the login
 * service, so the login service is reached only when the activity check passes. Three input shapes
 * are supported: one login with a customer id, a list of logins with a customer id, or a map from
 * each login to its own function code. An agent check goes separately to the agent info service.
 * All calls share one result rule: a null response becomes "system_error", and any code other than
 * 200 is thrown with the response's message.
 */
package com.crm.pay.controller.base;

import com.crm.pay.service.AgentInfoFeignService;
import com.crm.pay.service.CustomActivityFeignService;
import com.crm.pay.service.CustomLoginFeignService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.custom.activity.CustomActivityValidatedCloseFunctionEntity;
import com.crm.rely.backend.core.entity.custom.activity.CustomActivityValidatedLoginsCloseFunctionEntity;
import com.crm.rely.backend.core.entity.custom.login.CustomLoginValidatedCloseFunctionEntity;
import com.crm.rely.backend.core.entity.custom.login.CustomLoginValidatedLoginsCloseFunctionEntity;
import com.crm.rely.backend.core.entity.ib.info.IbValidatedCloseFunctionEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Holds only the three injected clients, so subclasses can call these checks in any order without
 * shared state.
 */
public class BaseValidatedCloseFunctionController{
    /**
     * Client for activity-side checks, used in all three input shapes.
     */
    @Autowired
    private CustomActivityFeignService customActivityFeignService;
    /**
     * Client for login-side checks, reached only through the private methods below.
     */
    @Autowired
    private CustomLoginFeignService customLoginFeignService;
    /**
     * Client for the agent check, which is separate from the login and activity checks.
     */
    @Autowired
    private AgentInfoFeignService agentInfoFeignService;

    /**
     * 校验禁用参数
     * @param customId
     * @param login
     * @throws Exception
     */
    protected void validatedCloseFunction(Long customId, Long login, String closeFunction)throws Exception{
        // The order matters: when the activity check throws, the login service is never called.
        validatedActivityCloseFunction(customId,login,closeFunction);
        validatedLoginCloseFunction(customId,login,closeFunction);
    }

    /**
     * 批量校验禁用参数
     * @param customId
     * @param logins
     * @throws Exception
     */
    protected void validatedCloseFunction(Long customId, List<Long> logins, String closeFunction)throws Exception{
        // Batch form of the same check; each service gets the whole list in one request.
        validatedActivityCloseFunction(customId,logins,closeFunction);
        validatedLoginCloseFunction(customId,logins,closeFunction);
    }

    /**
     * 批量校验禁用参数
     * @param closeFunctionLogins
     * @throws Exception
     */
    protected void validatedCloseFunction(Map<Long,String> closeFunctionLogins)throws Exception{
        // Each map key is a login and its value is that login's own function code, so different
        // logins can be checked for different functions in one call.
        validatedActivityCloseFunction(closeFunctionLogins);
        validatedLoginCloseFunction(closeFunctionLogins);
    }

    /**
     * 校验代理商禁用参数
     * @param id
     * @throws Exception
     */
    protected void validatedAgentCloseFunction(Long id, String closeFunction)throws Exception{
        // Checks by agent id only, with no customer id or login involved.
        IbValidatedCloseFunctionEntity ibValidatedCloseFunctionEntity = new IbValidatedCloseFunctionEntity();
        ibValidatedCloseFunctionEntity.setCloseFunction(closeFunction);
        ibValidatedCloseFunctionEntity.setId(id);
        BaseResultDto resultDto =  agentInfoFeignService.validatedCloseFunction(ibValidatedCloseFunctionEntity);
        // Either outcome throws; returning normally means the service answered with code 200.
        if(resultDto==null){
            throw ServiceException.exception("system_error");
        }else if(resultDto.getCode()!=200){
            throw ServiceException.exception(resultDto.getMsg());
        }
    }

    /**
     * 校验禁用参数
     * @param customId
     * @param login
     * @param closeFunction
     * @throws Exception
     */
    protected void validatedActivityCloseFunction(Long customId, Long login, String closeFunction) throws Exception {
        // Sends customer id, login and function code together in one entity per call.
        CustomActivityValidatedCloseFunctionEntity customActivityValidatedCloseFunctionEntity = new CustomActivityValidatedCloseFunctionEntity();
        customActivityValidatedCloseFunctionEntity.setCloseFunction(closeFunction);
        customActivityValidatedCloseFunctionEntity.setCustomId(customId);
        customActivityValidatedCloseFunctionEntity.setLogin(login);
        BaseResultDto resultDto = customActivityFeignService.validatedLoginCloseFunction(customActivityValidatedCloseFunctionEntity);
        // A null response is reported as "system_error", while a non-200 code passes the service's
        // own message through.
        if(resultDto==null){
            throw ServiceException.exception("system_error");
        }else if(resultDto.getCode()!=200){
            throw ServiceException.exception(resultDto.getMsg());
        }
    }

    /**
     * 校验禁用参数
     * @param customId
     * @param logins
     * @param closeFunction
     * @throws Exception
     */
    protected void validatedActivityCloseFunction(Long customId, List<Long> logins, String closeFunction) throws Exception {
        // The list is handed over as it is, so an empty or null list goes to the service
        // unchanged.
        CustomActivityValidatedLoginsCloseFunctionEntity customActivityValidatedCloseFunctionEntity = new CustomActivityValidatedLoginsCloseFunctionEntity();
        customActivityValidatedCloseFunctionEntity.setCloseFunction(closeFunction);
        customActivityValidatedCloseFunctionEntity.setCustomId(customId);
        customActivityValidatedCloseFunctionEntity.setLogins(logins);
        BaseResultDto resultDto = customActivityFeignService.validatedLoginsCloseFunction(customActivityValidatedCloseFunctionEntity);
        if(resultDto==null){
            throw ServiceException.exception("system_error");
        }else if(resultDto.getCode()!=200){
            throw ServiceException.exception(resultDto.getMsg());
        }
    }

    /**
     * 校验禁用参数
     * @param closeFunctionLogins
     * @throws Exception
     */
    protected void validatedActivityCloseFunction(Map<Long,String> closeFunctionLogins)throws Exception{
        // Builds one entity per map entry without a customer id, in the map's own iteration order.
        // A null map throws at size(), while an empty map still sends an empty list.
        List<CustomActivityValidatedCloseFunctionEntity> customActivityValidatedCloseFunctionEntities = new ArrayList<>(closeFunctionLogins.size());
        closeFunctionLogins.forEach((k,v)->{
            CustomActivityValidatedCloseFunctionEntity customActivityValidatedCloseFunctionEntity = new CustomActivityValidatedCloseFunctionEntity();
            customActivityValidatedCloseFunctionEntity.setCloseFunction(v);
            customActivityValidatedCloseFunctionEntity.setLogin(k);
            customActivityValidatedCloseFunctionEntities.add(customActivityValidatedCloseFunctionEntity);
        });
        // One call covers all entries, and its result is a single pass or fail for the whole
        // batch.
        BaseResultDto resultDto = customActivityFeignService.validatedLoginsCloseFunction(customActivityValidatedCloseFunctionEntities);
        if(resultDto==null){
            throw ServiceException.exception("system_error");
        }else if(resultDto.getCode()!=200){
            throw ServiceException.exception(resultDto.getMsg());
        }
    }

    /**
     * 校验禁用参数
     * @param closeFunctionLogins
     * @throws Exception
     */
    private void validatedLoginCloseFunction(Map<Long,String> closeFunctionLogins)throws Exception{
        // Login-side twin of the map-based activity check; being private, it is reached only
        // through the map overload of validatedCloseFunction, after the activity check passes.
        List<CustomLoginValidatedCloseFunctionEntity> customLoginValidatedCloseFunctionEntities = new ArrayList<>(closeFunctionLogins.size());
        closeFunctionLogins.forEach((k,v)->{
            CustomLoginValidatedCloseFunctionEntity customLoginValidatedCloseFunctionEntity = new CustomLoginValidatedCloseFunctionEntity();
            customLoginValidatedCloseFunctionEntity.setCloseFunction(v);
            customLoginValidatedCloseFunctionEntity.setLogin(k);
            customLoginValidatedCloseFunctionEntities.add(customLoginValidatedCloseFunctionEntity);
        });
        BaseResultDto resultDto = customLoginFeignService.validatedLoginsCloseFunction(customLoginValidatedCloseFunctionEntities);
        if(resultDto==null){
            throw ServiceException.exception("system_error");
        }else if(resultDto.getCode()!=200){
            throw ServiceException.exception(resultDto.getMsg());
        }
    }

    /**
     * 校验禁用参数
     * @param customId
     * @param login
     * @param closeFunction
     * @throws Exception
     */
    private void validatedLoginCloseFunction(Long customId, Long login, String closeFunction)throws Exception{
        // Private, and called only from the single-login validatedCloseFunction after its activity
        // check.
        CustomLoginValidatedCloseFunctionEntity customLoginValidatedCloseFunctionEntity = new CustomLoginValidatedCloseFunctionEntity();
        customLoginValidatedCloseFunctionEntity.setCloseFunction(closeFunction);
        customLoginValidatedCloseFunctionEntity.setCustomId(customId);
        customLoginValidatedCloseFunctionEntity.setLogin(login);
        BaseResultDto resultDto = customLoginFeignService.validatedLoginCloseFunction(customLoginValidatedCloseFunctionEntity);
        if(resultDto==null){
            throw ServiceException.exception("system_error");
        }else if(resultDto.getCode()!=200){
            throw ServiceException.exception(resultDto.getMsg());
        }
    }

    /**
     * 校验禁用参数
     * @param customId
     * @param logins
     * @param closeFunction
     * @throws Exception
     */
    private void validatedLoginCloseFunction(Long customId, List<Long> logins, String closeFunction)throws Exception{
        // Private, and called only from the list form of validatedCloseFunction after the activity
        // check has accepted the same list.
        CustomLoginValidatedLoginsCloseFunctionEntity customLoginValidatedLoginsCloseFunctionEntity = new CustomLoginValidatedLoginsCloseFunctionEntity();
        customLoginValidatedLoginsCloseFunctionEntity.setCloseFunction(closeFunction);
        customLoginValidatedLoginsCloseFunctionEntity.setCustomId(customId);
        customLoginValidatedLoginsCloseFunctionEntity.setLogins(logins);
        BaseResultDto resultDto = customLoginFeignService.validatedLoginsCloseFunction(customLoginValidatedLoginsCloseFunctionEntity);
        if(resultDto==null){
            throw ServiceException.exception("system_error");
        }else if(resultDto.getCode()!=200){
            throw ServiceException.exception(resultDto.getMsg());
        }
    }
}
