/*
 * Feign client for FILE-SERVICE that uploads a single file as multipart form data and returns the
 * service's String reply.
 */
package com.crm.pay.service;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.multipart.MultipartFile;

@FeignClient(path = "/common", name = "FILE-SERVICE")
public interface FIleFeignService {

    /**
     * middlePath fills the {middlePath} segment of /common/base/upload/{middlePath}. The file
     * travels as the multipart part named file.
     */
    @PostMapping(value = "/base/upload/{middlePath}", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    String commonUpload(@RequestPart(value = "file") MultipartFile file, @PathVariable(value = "middlePath") String middlePath) throws Exception;
}
