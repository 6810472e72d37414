-- Tables and seed rows of the CRM stand-in for work circle, work reports and calendar.

-- Work circle posts. Photos and Thumbs are '*'-joined stored paths; Pt is "latitude,longitude".
Create Table Work_Log (
    Id Int Identity Primary Key,
    AppId Int,
    UserId Int,
    Message Varchar(4000) Default '',
    Photos Varchar(2000) Default '',
    Thumbs Varchar(2000) Default '',
    Address Varchar(200) Default '',
    Pt Varchar(100) Default '',
    CreateDate Timestamp Default GETDATE()
);

-- Work reports. Category: 1 day, 2 week, 3 month. Receiver: user ids joined by ','; Files: '*'-joined stored paths.
Create Table Work_Report (
    Id Int Identity Primary Key,
    AppId Int,
    UserId Int,
    Category Varchar(10),
    Receiver Varchar(500) Default '',
    Files Varchar(2000) Default '',
    Work1 Varchar(4000) Default '',
    Work2 Varchar(4000) Default '',
    Work3 Varchar(4000) Default '',
    Memo Varchar(2000) Default '',
    CreateDate Timestamp Default GETDATE()
);

-- Calendar entries. Label 1..10 picks the row colour; an entry filled from a planned visit keeps its ActionId.
Create Table Calendar_List (
    Id Int Identity Primary Key,
    AppId Int,
    UserId Int,
    Subject Varchar(200),
    Memo Varchar(2000) Default '',
    StartTime Timestamp,
    EndTime Timestamp,
    Label Int Default 1,
    ActionId Int Default 0,
    RemindId Int Default 0,
    OrderId Int Default 0,
    Completed Int Default 0
);

Insert Into Work_Log(AppId, UserId, Message, Photos, Thumbs, Address, Pt, CreateDate)
    Values(1, 2, '本周销售例会：各组按时提交周报', '', '', '', '', DATEADD(hour, -30, GETDATE()));
Insert Into Work_Log(AppId, UserId, Message, Photos, Thumbs, Address, Pt, CreateDate)
    Values(1, 1, '拜访华南机电，现场演示设备', '/WebFolder/demo/WorkLog/visit.jpg', '/WebFolder/demo/WorkLog/visit.jpg',
        '广州市天河路385号', '23.129,113.264', DATEADD(hour, -5, GETDATE()));
Insert Into Work_Log(AppId, UserId, Message, Photos, Thumbs, Address, Pt, CreateDate)
    Values(1, 2, '新产品资料已上传，请大家查阅', '', '', '', '', DATEADD(hour, -1, GETDATE()));
Insert Into Praise_List(Type, RelationId, UserId) Values('WorkLog', 2, 2);
Insert Into Comment_List(Type, RelationId, UserId, Memo) Values('WorkLog', 2, 2, '辛苦了');

Insert Into Work_Report(AppId, UserId, Category, Receiver, Files, Work1, Work2, Work3, Memo, CreateDate)
    Values(1, 1, '1', '2', '/WebFolder/demo/Report/plan.doc', '拜访两家客户', '客户对报价满意', '明天整理合同', '', DATEADD(day, -1, GETDATE()));
Insert Into Work_Report(AppId, UserId, Category, Receiver, Files, Work1, Work2, Work3, Memo, CreateDate)
    Values(1, 2, '2', '1', '', '完成季度预算', '预算按时提交', '下周安排培训', '请各位知悉', DATEADD(day, -3, GETDATE()));
Insert Into Work_Report(AppId, UserId, Category, Receiver, Files, Work1, Work2, Work3, Memo, CreateDate)
    Values(1, 1, '3', '2', '', '签约两单', '回款正常', '开拓东莞市场', '', DATEADD(day, -20, GETDATE()));

Insert Into Calendar_List(AppId, UserId, Subject, Memo, StartTime, EndTime, Label)
    Values(1, 1, '部门例会', '会议室A', DATEADD(hour, 9, Cast(Cast(GETDATE() As Date) As Timestamp)), DATEADD(hour, 10, Cast(Cast(GETDATE() As Date) As Timestamp)), 2);
Insert Into Calendar_List(AppId, UserId, Subject, Memo, StartTime, EndTime, Label)
    Values(1, 1, '整理客户资料', '', Cast(Cast(GETDATE() As Date) As Timestamp), Cast(Cast(GETDATE() As Date) As Timestamp), 5);
Insert Into Calendar_List(AppId, UserId, Subject, Memo, StartTime, EndTime, Label, ActionId)
    Values(1, 1, '回访华南机电有限公司', '上门拜访', DATEADD(hour, 14, Cast(DATEADD(day, 1, Cast(GETDATE() As Date)) As Timestamp)), DATEADD(hour, 15, Cast(DATEADD(day, 1, Cast(GETDATE() As Date)) As Timestamp)), 3, 2);
Insert Into Calendar_List(AppId, UserId, Subject, Memo, StartTime, EndTime, Label)
    Values(1, 2, '季度总结会', '', DATEADD(hour, 15, Cast(Cast(GETDATE() As Date) As Timestamp)), DATEADD(hour, 17, Cast(Cast(GETDATE() As Date) As Timestamp)), 7);
