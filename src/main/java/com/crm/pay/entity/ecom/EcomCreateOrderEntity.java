package com.crm.pay.entity.ecom;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class EcomCreateOrderEntity {
	private String transcode;    //Mã giao dịch do đối tác tạo ra
	private String partnerCode;  //Mã của đối tác
	private String serviceCode;  //Mã của dịch vụ thanh toán
	private String orderDescription; //Mô tả giao dịch
	private String buyerFullname;    //Tên người mua hàng
	private Integer amount;          //Số tiền thanh toán
	private String bankCode;         //Mã ngân hàng
	private String notifyUrl;        //Đường dẫn mà đối tác sử dụng để nhận trạng thái thanh toán
	private String extraInfo;        //Thông tin thêm
	private String requestSignature; //Chữ ký giao dịch
}
