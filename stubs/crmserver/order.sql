-- Tables and seed rows of the CRM stand-in for orders, payments and products.

-- Orders: the columns that the order screens show and that the app's filters name (SubmitUser, ExpireDate, Audit).
Alter Table Sales_Order_List Add Column Name Varchar(200) Default '';
Alter Table Sales_Order_List Add Column SubmitUser Int Generated Always As (Owner);
Alter Table Sales_Order_List Add Column Status Varchar(20) Default '执行中';
Alter Table Sales_Order_List Add Column ExpireDate Date;
Alter Table Sales_Order_List Add Column Memo Varchar(2000) Default '';
Alter Table Sales_Order_List Add Column Files Varchar(2000) Default '';
Alter Table Sales_Order_List Add Column Audit Varchar(20) Default '未提交';
Alter Table Sales_Order_List Add Column DeliveryMode Varchar(50) Default '';
Alter Table Sales_Order_List Add Column ContractFile Varchar(200) Default '';
Alter Table Sales_Order_List Add Column CreateDate Timestamp Default GETDATE();
Alter Table Sales_Order_Payment Add Column Memo Varchar(2000) Default '';

-- The company's own order fields (customFields): FieldName is a column of Sales_Order_List; Type is the app's type code.
-- A document value is a path without its leading "/": the app puts "/" before each of its segments.
Create Table Sales_Order_Field (
    Id Int Identity Primary Key,
    AppId Int,
    FieldName Varchar(50),
    Caption Varchar(50),
    Type Varchar(2)
);

-- An order with what it has received (Money1) and what is still owed (Money2), as the app's filters name them.
Create View Sales_Order_Data As Select o.*,
    (Select IsNull(Sum(p.Price),0) From Sales_Order_Payment p Where p.OrderId=o.Id) As Money1,
    o.Price - (Select IsNull(Sum(p.Price),0) From Sales_Order_Payment p Where p.OrderId=o.Id) As Money2
    From Sales_Order_List o;

-- The catalogue: the code the product search names, and the company's own product fields (Search=1: offered by the search).
Alter Table Product_List Add Column Code Varchar(50) Default '';
Alter Table Product_List Add Column Spec Varchar(100) Default '';
Alter Table Product_List Add Column Manual Varchar(200) Default '';
Create Table Product_Field (
    Id Int Identity Primary Key,
    AppId Int,
    FieldName Varchar(50),
    Caption Varchar(50),
    Type Varchar(2),
    Search Int Default 0
);

Insert Into Sales_Order_Field(AppId, FieldName, Caption, Type) Values(1, 'DeliveryMode', '交货方式', '1');
Insert Into Sales_Order_Field(AppId, FieldName, Caption, Type) Values(1, 'ContractFile', '合同文本', '9');
Insert Into Product_Field(AppId, FieldName, Caption, Type, Search) Values(1, 'Spec', '规格', '1', 1);
Insert Into Product_Field(AppId, FieldName, Caption, Type, Search) Values(1, 'Manual', '说明书', '9', 0);
Insert Into Dict_List(AppId, Name, Tag) Values(1, '执行中', 'OrderStatus');
Insert Into Dict_List(AppId, Name, Tag) Values(1, '已完成', 'OrderStatus');
Insert Into Dict_List(AppId, Name, Tag) Values(1, '已终止', 'OrderStatus');

Update Sales_Order_List Set Name='控制器供货合同', Status='执行中', ExpireDate=DATEADD(day, 20, GETDATE()), Memo='分两期付款',
    Audit='已审核', DeliveryMode='送货上门', ContractFile='Upload/contract-0001.doc', Files='/Upload/order-0001.jpg', CreateDate=SubmitDate Where Id=1;
Update Sales_Order_List Set Name='生产线改造合同', Status='已完成', ExpireDate=DATEADD(day, -30, GETDATE()), Memo='',
    Audit='已审核', DeliveryMode='客户自提', CreateDate=SubmitDate Where Id=2;
Insert Into Sales_Order_List(AppId, CustomerId, Owner, Code, Price, SubmitDate, Name, Status, ExpireDate, Audit, CreateDate)
    Values(1, 1, 2, 'SO-0003', 8000, DATEADD(year, -2, GETDATE()), '伺服电机维保合同', '执行中', DATEADD(day, 200, GETDATE()), '未提交', DATEADD(year, -2, GETDATE()));
Update Sales_Order_Payment Set Memo='首期款' Where Id=1;
Insert Into Sales_Order_Payment(AppId, OrderId, Owner, Price, PayDate, Memo) Values(1, 2, 1, 30000, DATEADD(year, -1, GETDATE()), '全款');

Update Product_List Set Code='P-A100', Spec='220V', Manual='Upload/a100.pdf' Where Id=1;
Update Product_List Set Code='M-S20', Spec='2kW' Where Id=2;
Update Product_List Set Code='S-INST' Where Id=3;
Insert Into Product_List(AppId, Name, TypeName, Unit, Price, Memo, Code, Spec) Values(1, '触摸屏 T7', '配件', '块', 650, '', 'P-T7', '7寸');
