-- Tables and seed rows of the CRM stand-in for action records.

-- Action types offered by the action form (GetDictData dictType ActionType).
Insert Into Dict_List(AppId, Name, Tag) Values(1, '电话', 'ActionType');
Insert Into Dict_List(AppId, Name, Tag) Values(1, '拜访', 'ActionType');
Insert Into Dict_List(AppId, Name, Tag) Values(1, '邮件', 'ActionType');

-- Two more records (ids 3 and 4, by 王芳) beside the two of schema.sql; the memo keeps the literal \r\n the app turns into
-- line breaks, and Files holds two attachments joined by "*".
Insert Into Customer_Action(AppId, CustomerId, ContactId, UserId, TypeName, Memo, ActionDate, AccessDate, SignPoint, SignAddress, Files, Label)
    Values(1, 2, 1, 2, '拜访', '现场演示产品\r\n客户反馈良好', DATEADD(day, -1, GETDATE()), DATEADD(day, 7, GETDATE()), '23.14,113.33',
        '广州市天河区珠江新城', '/Upload/plan.doc*/Upload/site.jpg', '需报价');
Insert Into Customer_Action(AppId, CustomerId, ContactId, UserId, TypeName, Memo, ActionDate, AccessDate, SignPoint, SignAddress, Files, Label)
    Values(1, 2, 0, 2, '邮件', '', DATEADD(day, -2, GETDATE()), Null, '', '', '', '');
Insert Into Comment_List(Type, RelationId, UserId, Memo) Values('Action', 1, 2, '报价发了吗');
Insert Into Comment_List(Type, RelationId, UserId, Memo) Values('Action', 1, 1, '已经发了');
