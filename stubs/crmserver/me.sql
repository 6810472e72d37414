-- Tables and seed rows of the CRM stand-in for the "me" tab.

-- The profile form (UserdataActivity) sets fields of table "Team_Users" with SetValue: Name, Mobile, Tel, Email,
-- Nickname. Team_Users is User_List under the app's name; Name is the user's name, which a trigger copies to
-- UserName (the column that every other call reads).
Alter Table User_List Add Column Name Varchar(50);
Update User_List Set Name=UserName;
Create Synonym Team_Users For User_List;
Create Trigger User_List_Name Before Update On User_List For Each Row Call "crmserver.MeEndpoints$UserNameTrigger";


-- Sign-ins at a place (QdActivity), browsed by the team (Team_SignList).
Create Table Team_Sign (
    Id Int Identity Primary Key,
    AppId Int,
    UserId Int,
    SignPoint Varchar(100),
    SignAddress Varchar(200),
    SignDate Timestamp Default GETDATE()
);

Insert Into Team_Sign(AppId, UserId, SignPoint, SignAddress, SignDate) Values(1, 1, '23.1291,113.3245', '广州市天河区天河路385号', DATEADD(day, -1, GETDATE()));
Insert Into Team_Sign(AppId, UserId, SignPoint, SignAddress, SignDate) Values(1, 2, '23.1200,113.3190', '广州市天河区珠江新城花城大道', DATEADD(hour, -2, GETDATE()));
Insert Into Team_Sign(AppId, UserId, SignPoint, SignAddress, SignDate) Values(1, 1, '23.1380,113.3330', '广州市天河区天河北路233号', GETDATE());

Insert Into Message_List(AppId, UserId, Title, Content, IsRead) Values(1, 2, '流程待办', '张伟提交的差旅报销等待你审批', 0);
Insert Into Message_List(AppId, UserId, Title, Content, IsRead) Values(1, 2, '合同到期', '合同订单SO-0002将于本月到期', 0);

Insert Into Callboard_List(AppId, Title, Content, CreateDate) Values(1, '年终总结会通知', '本周五下午两点在三楼会议室召开年终总结会，请各部门准时参加。', DATEADD(day, -3, GETDATE()));
Insert Into Callboard_List(AppId, Title, Content, CreateDate) Values(1, '客户资料录入规范', '新建客户时请完整填写联系人和地址，便于附近客户查找。', DATEADD(day, -1, GETDATE()));
Insert Into Callboard_List(AppId, Title, Content, CreateDate) Values(1, '元旦放假安排', '元旦放假一天，值班人员名单见公司群。', GETDATE());
