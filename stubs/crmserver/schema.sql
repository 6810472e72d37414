-- Schema and seed of the CRM stand-in (H2, MSSQLServer mode). Table and column names are those that the app's
-- own where-clauses name.

Create Table App_Data (
    Id Int Identity Primary Key,
    AppName Varchar(50),
    CorpName Varchar(100),
    WebFolder Varchar(100),
    CreateDate Date,
    EndDate Date,
    AppLogo Varchar(200),
    AccountCount Int,
    CapacityTotal Int,
    CapacityUsed Int,
    Version Varchar(10),
    InvisibleMenu Varchar(200) Default ''
);

Create Table User_List (
    Id Int Identity Primary Key,
    AppId Int,
    Account Varchar(50),
    Password Varchar(50),
    UserName Varchar(50),
    NickName Varchar(50),
    GroupName Varchar(50),
    Photo Varchar(200),
    TitleName Varchar(50),
    Tel Varchar(50),
    Mobile Varchar(50),
    Email Varchar(100),
    Role Int,
    CustomerLimit Int,
    AlertFlow Int,
    AlertCustomerAssign Int,
    AlertOrderChangeStatus Int,
    AlertContactBirthday Int
);

Create Table Token_List (
    Token Varchar(64) Primary Key,
    UserId Int,
    ClientId Varchar(100)
);

Create Table Message_List (
    Id Int Identity Primary Key,
    AppId Int,
    UserId Int,
    Title Varchar(200),
    Content Varchar(2000),
    IsRead Int Default 0,
    CreateDate Timestamp Default GETDATE()
);

Create Table Callboard_List (
    Id Int Identity Primary Key,
    AppId Int,
    Title Varchar(200),
    Content Varchar(4000),
    CreateDate Timestamp Default GETDATE()
);

Create Table Customer_List (
    Id Int Identity Primary Key,
    AppId Int,
    Name Varchar(200),
    Owner Int,
    Audit Varchar(20) Default '已审核',
    LastActionDate Timestamp,
    CreateDate Timestamp Default GETDATE()
);

Create Table Customer_Action (
    Id Int Identity Primary Key,
    AppId Int,
    CustomerId Int,
    ContactId Int Default 0,
    UserId Int,
    TypeName Varchar(50) Default '',
    Memo Varchar(4000) Default '',
    ActionDate Timestamp Default GETDATE(),
    AccessDate Timestamp,
    SignPoint Varchar(100) Default '',
    SignAddress Varchar(200) Default '',
    Files Varchar(2000) Default '',
    Label Varchar(500) Default ''
);

Create Table Customer_Contact (
    Id Int Identity Primary Key,
    AppId Int,
    CustomerId Int,
    Name Varchar(100)
);

-- Likes and comments of every kind of record (Type: Action, WorkLog, Customer, Project, Order).
Create Table Praise_List (
    Id Int Identity Primary Key,
    Type Varchar(20),
    RelationId Int,
    UserId Int
);

Create Table Comment_List (
    Id Int Identity Primary Key,
    Type Varchar(20),
    RelationId Int,
    UserId Int,
    ReplyId Int Default 0,
    Memo Varchar(2000),
    CreateDate Timestamp Default GETDATE()
);

Create Table Label_List (
    Id Int Identity Primary Key,
    AppId Int,
    Type Varchar(20),
    Name Varchar(50)
);

Create Table Project_List (
    Id Int Identity Primary Key,
    AppId Int,
    CustomerId Int,
    Owner Int,
    Name Varchar(200),
    CreateDate Timestamp Default GETDATE()
);

Create Table Sales_Order_List (
    Id Int Identity Primary Key,
    AppId Int,
    CustomerId Int,
    Owner Int,
    Code Varchar(50),
    Price Decimal(18,2),
    SubmitDate Timestamp Default GETDATE()
);

Create Table Sales_Order_Payment (
    Id Int Identity Primary Key,
    AppId Int,
    OrderId Int,
    Owner Int,
    Price Decimal(18,2),
    PayDate Timestamp Default GETDATE()
);

-- The catalogue, and the product lines of orders (Mode 1) and of projects (Mode 0).
Create Table Product_List (
    Id Int Identity Primary Key,
    AppId Int,
    Name Varchar(200),
    TypeName Varchar(50) Default '',
    Unit Varchar(20) Default '',
    Price Decimal(18,2) Default 0,
    Picture Varchar(200) Default '',
    Memo Varchar(2000) Default ''
);

Create Table Product_Detail (
    Id Int Identity Primary Key,
    Mode Int,
    ParentId Int,
    ProductId Int,
    Amount Decimal(18,2) Default 1,
    Discount Decimal(18,2) Default 100,
    Price Decimal(18,2) Default 0,
    SalesPrice Decimal(18,2) Default 0,
    Memo Varchar(2000) Default ''
);

Create Table WorkFlow_List (
    Id Int Identity Primary Key,
    AppId Int,
    Name Varchar(200),
    Status Varchar(20),
    CreateDate Timestamp Default GETDATE()
);

Create Table WorkFlow_Node (
    Id Int Identity Primary Key,
    FlowId Int,
    UserId Int
);

Create Table WorkFlow_Process (
    Id Int Identity Primary Key,
    FlowId Int,
    UserId Int
);

Create Table Dict_List (
    Id Int Identity Primary Key,
    AppId Int,
    Name Varchar(100),
    Tag Varchar(50)
);

Create Table External_Link (
    Id Int Identity Primary Key,
    AppId Int,
    Name Varchar(100),
    Url Varchar(500),
    Picture Varchar(200)
);

-- Seed: one company, whose licence has run out, and its users.
Insert Into App_Data(AppName, CorpName, WebFolder, CreateDate, EndDate, AppLogo, AccountCount, CapacityTotal, CapacityUsed, Version, InvisibleMenu)
    Values('demo', '示范贸易有限公司', 'demo', '2018-03-02', '2020-06-30', '', 20, 2048, 36, '2', '');

Insert Into User_List(AppId, Account, Password, UserName, NickName, GroupName, Photo, TitleName, Tel, Mobile, Email, Role, CustomerLimit,
        AlertFlow, AlertCustomerAssign, AlertOrderChangeStatus, AlertContactBirthday)
    Values(1, 'zhang', 'zh2020', '张伟', '阿伟', '销售部', '/Upload/zhang.png', '销售经理', '020-8888000', '13800000000', 'zhang@demo.example', 2, 200, 0, 0, 0, 0);
Insert Into User_List(AppId, Account, Password, UserName, NickName, GroupName, Photo, TitleName, Tel, Mobile, Email, Role, CustomerLimit,
        AlertFlow, AlertCustomerAssign, AlertOrderChangeStatus, AlertContactBirthday)
    Values(1, 'admin', 'ad2020', '王芳', '芳芳', '总经办', '', '总经理', '020-8888002', '13900000002', 'wang@demo.example', 1, 0, 0, 0, 0, 0);

Insert Into Dict_List(AppId, Name, Tag) Values(1, '电话营销', 'CustomerOrigin');
Insert Into Dict_List(AppId, Name, Tag) Values(1, '展会', 'CustomerOrigin');
Insert Into Dict_List(AppId, Name, Tag) Values(1, '重点客户', 'CustomerType');
Insert Into Dict_List(AppId, Name, Tag) Values(1, '普通客户', 'CustomerType');

Insert Into External_Link(AppId, Name, Url, Picture) Values(1, '公司官网', 'https://www.example.com/', '/Upload/site.png');

Insert Into Message_List(AppId, UserId, Title, Content, IsRead) Values(1, 1, '客户分配', '王芳把客户"华南机电"分配给了你', 0);
Insert Into Message_List(AppId, UserId, Title, Content, IsRead) Values(1, 1, '审批通过', '你提交的报销单已审批通过', 0);
Insert Into Message_List(AppId, UserId, Title, Content, IsRead) Values(1, 1, '日程提醒', '下午三点拜访客户', 1);

Insert Into Customer_List(AppId, Name, Owner, LastActionDate) Values(1, '华南机电有限公司', 1, DATEADD(day, -40, GETDATE()));
Insert Into Customer_List(AppId, Name, Owner, LastActionDate) Values(1, '东方物流', 1, GETDATE());
Insert Into Customer_List(AppId, Name, Owner, LastActionDate) Values(1, '北辰科技', 2, GETDATE());
Insert Into Customer_Contact(AppId, CustomerId, Name) Values(1, 2, '李经理');
Insert Into Customer_Action(AppId, CustomerId, ContactId, UserId, TypeName, Memo, ActionDate, AccessDate, SignPoint, SignAddress, Label)
    Values(1, 2, 1, 1, '电话', '电话沟通报价', DATEADD(day, -3, GETDATE()), GETDATE(), '', '', '');
Insert Into Customer_Action(AppId, CustomerId, ContactId, UserId, TypeName, Memo, ActionDate, AccessDate, SignPoint, SignAddress, Label)
    Values(1, 1, 0, 1, '拜访', '上门拜访', DATEADD(day, -40, GETDATE()), DATEADD(day, 5, GETDATE()), '23.129,113.264', '广州市天河路385号', '意向强');
Insert Into Praise_List(Type, RelationId, UserId) Values('Action', 2, 2);
Insert Into Comment_List(Type, RelationId, UserId, Memo) Values('Action', 2, 2, '跟进得不错');
Insert Into Label_List(AppId, Type, Name) Values(1, 'Customer', '老客户');
Insert Into Label_List(AppId, Type, Name) Values(1, 'Customer', '大客户');
Insert Into Label_List(AppId, Type, Name) Values(1, 'Action', '意向强');
Insert Into Label_List(AppId, Type, Name) Values(1, 'Action', '需报价');
Insert Into Label_List(AppId, Type, Name) Values(1, 'Project', '重点项目');

Insert Into Sales_Order_List(AppId, CustomerId, Owner, Code, Price, SubmitDate) Values(1, 2, 1, 'SO-0001', 12000, GETDATE());
Insert Into Sales_Order_List(AppId, CustomerId, Owner, Code, Price, SubmitDate) Values(1, 1, 1, 'SO-0002', 30000, DATEADD(year, -1, GETDATE()));
Insert Into Sales_Order_Payment(AppId, OrderId, Owner, Price, PayDate) Values(1, 1, 1, 5000, GETDATE());

Insert Into Product_List(AppId, Name, TypeName, Unit, Price, Memo) Values(1, '工业控制器 A100', '控制器', '台', 3000, '标准型');
Insert Into Product_List(AppId, Name, TypeName, Unit, Price, Memo) Values(1, '伺服电机 S20', '电机', '台', 1500, '');
Insert Into Product_List(AppId, Name, TypeName, Unit, Price, Memo) Values(1, '安装服务', '服务', '次', 800, '');
Insert Into Product_Detail(Mode, ParentId, ProductId, Amount, Discount, Price, SalesPrice, Memo) Values(1, 1, 1, 4, 100, 3000, 12000, '');
Insert Into Product_Detail(Mode, ParentId, ProductId, Amount, Discount, Price, SalesPrice, Memo) Values(1, 1, 3, 1, 0, 800, 0, '赠送');
Insert Into WorkFlow_List(AppId, Name, Status) Values(1, '差旅报销', '办理中');
Insert Into WorkFlow_List(AppId, Name, Status) Values(1, '采购申请', '办理成功');
Insert Into WorkFlow_Node(FlowId, UserId) Values(1, 1);
Insert Into WorkFlow_Node(FlowId, UserId) Values(2, 1);
